package app.event;

/**
 * Asks the drawer and the menus to refresh the entries that depend on remote switches (gift wall,
 * app wall, hot apps).
 */
public class SidebarRefreshEvent {
}
