/*
 * Loads the theme catalogue from an XML list. The overrides give the ConfigLoader base class the
 * bundled asset, the server copy and a local file, each with a test variant. parse walks the XML
 * once, creating groups from group tags and adding picture and gradient themes to the most recent
 * group. It then reshapes the groups according to the mode passed to the constructor. The static
 * block applies the debug test-config flag to the shared settings when the class loads.
 */
package theme;

import android.util.Xml;

import colors.ColorUtils;
import app.theme.GradientColorTheme;
import app.theme.PictureColorTheme;
import app.theme.ThemeManager;

import com.lb.library.ListUtil;

import util.DebugConfig;
import util.FileNames;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import loader.ConfigLoader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;


/**
 * 主题列表
 */

public class ThemesConfigLoader extends ConfigLoader {

    /**
     * 1 yields a flat list in getAllPictures; 0 yields groups plus an "All" group; any other value
     * yields an empty catalogue.
     */
    private final int mode;
    static {
        settings.ConfigSettings.getInstance().setTestConfig(DebugConfig.TEST_CONFIG);
    }

    public ThemesConfigLoader(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    protected String getAssetPath() {
        return "skin/themes_list.xml";
    }

    @Override
    protected String getServerUrl(boolean test) {
        if (test) {
            return "http://203.0.113.86:8092/file/themes/themes_list.xml";
        }
        return getServer() + "themes_list.xml";
    }

    /** The catalogue server's folder: the "themes.server" setting, else the product's server. */
    static String getServer() {
        return System.getProperty("themes.server", "https://cdn.example/themes/");
    }

    @Override
    protected String getLocalPath(boolean test) {
        if (test) {
            return FileNames.getRootPath() + "Test/Skins/themes_list.xml";
        }
        return FileNames.getRootPath() + "Skins/themes_list.xml";
    }

    @Override
    protected ThemeCatalog parse(InputStream inputStream) throws IOException, XmlPullParserException {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(inputStream, "UTF-8");
        int eventType = xmlPullParser.getEventType();
        ThemeGroup currentGroup = null;
        List<ThemeGroup> groups = new ArrayList<>();
        // Default prefix for picture names. With TEST_SERVER the fixed test folder is used and the
        // themes tag cannot replace it.
        String server = !DebugConfig.TEST_SERVER ? getServer() : "http://203.0.113.86:8092/file/themes/";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // The server attribute changes the prefix only for picture names read after this
                // tag.
                if ("themes".equals(xmlPullParser.getName())) {
                    for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                        if ("server".equals(xmlPullParser.getAttributeName(i))) {
                            if (!DebugConfig.TEST_SERVER) {
                                server = xmlPullParser.getAttributeValue(i);
                            }
                        }
                    }
                } else if ("group".equals(xmlPullParser.getName())) {
                    // A group without a name attribute gets a null name, which getDisplayName
                    // returns as is.
                    String groupName = xmlPullParser.getAttributeValue(null, "name");
                    currentGroup = new ThemeGroup();
                    currentGroup.setName(groupName);
                    groups.add(currentGroup);
                } else if ("picture".equals(xmlPullParser.getName())) {
                    PictureColorTheme pictureColorTheme = new PictureColorTheme();
                    for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                        String attributeName = xmlPullParser.getAttributeName(i);
                        String attributeValue = xmlPullParser.getAttributeValue(i);
                        // url and name both set the path, and whichever comes later in the tag
                        // wins. url is used as given; name is prefixed with the server, so server
                        // "a/" and name "b.jpg" give "a/b.jpg".
                        if ("url".equals(attributeName)) {
                            pictureColorTheme.setPicturePath(attributeValue);
                        } else if ("themeColor".equals(attributeName)) {
                            // The accent colour always copies the theme colour.
                            pictureColorTheme.setThemeColor(ColorUtils.parseColor(attributeValue, 0xFFFFDA48));
                            pictureColorTheme.setAccentColor(pictureColorTheme.getThemeColor());
                        } else if ("name".equals(attributeName)) {
                            pictureColorTheme.setPicturePath(server + attributeValue);
                        }
                    }
                    // Pictures that appear before any group tag are dropped.
                    if (currentGroup != null) {
                        currentGroup.addPicture(pictureColorTheme);
                    }
                } else if ("gradient".equals(xmlPullParser.getName())) {
                    GradientColorTheme gradientColorTheme = new GradientColorTheme();
                    for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                        String attributeName = xmlPullParser.getAttributeName(i);
                        String attributeValue = xmlPullParser.getAttributeValue(i);
                        if ("topColor".equals(attributeName)) {
                            gradientColorTheme.setStartColor(ColorUtils.parseColor(attributeValue, 0));
                        } else if ("centerColor".equals(attributeName)) {
                            gradientColorTheme.setCenterColor(ColorUtils.parseColor(attributeValue, 0));
                        } else if ("bottomColor".equals(attributeName)) {
                            gradientColorTheme.setEndColor(ColorUtils.parseColor(attributeValue, 0));
                        } else if ("themeColor".equals(attributeName)) {
                            gradientColorTheme.setThemeColor(ColorUtils.parseColor(attributeValue, 0xFFFFDA48));
                            gradientColorTheme.setAccentColor(gradientColorTheme.getThemeColor());
                        }
                    }
                    // A gradient whose parsed top or bottom colour is 0 is skipped; a centre
                    // colour of 0 is allowed.
                    if (currentGroup != null && gradientColorTheme.getStartColor() != 0 && gradientColorTheme.getEndColor() != 0) {
                        currentGroup.addPicture(gradientColorTheme);
                    }
                }
            }
            // Parser errors from next() propagate out of parse as declared.
            eventType = xmlPullParser.next();
        }
        ThemeCatalog themeCatalog = new ThemeCatalog();
        // 1：全部图片放在一个列表；0：按分组，并附加“All”分组
        if (mode == 1) {
            for (ThemeGroup themeGroup : groups) {
                themeCatalog.getAllPictures().addAll(themeGroup.getPictures());
            }
        } else if (mode == 0) {
            // An "All" group from the XML keeps its document position; otherwise a new empty one
            // is created and placed first.
            ThemeGroup allGroup = ListUtil.find(groups, ThemeGroup::isAll);
            if (allGroup == null) {
                allGroup = new ThemeGroup();
                allGroup.setName("All");
                themeCatalog.getGroups().add(allGroup);
            }
            // Every group, including an XML "All", is added in document order, and each other
            // group's themes are appended to All. For example, All(a) and Natural(b, c) leave All
            // holding a, b, c, with b and c also in Natural.
            for (ThemeGroup themeGroup : groups) {
                themeCatalog.getGroups().add(themeGroup);
                // “All”分组本身的图片不再重复加入
                if (themeGroup != allGroup) {
                    allGroup.getPictures().addAll(themeGroup.getPictures());
                }
            }
            try {
                // Custom pictures go to the front of All. Any failure here is only logged, so the
                // parsed catalogue is still returned.
                List themes = ThemeManager.getInstance().getCustomPictures();
                if (!themes.isEmpty()) {
                    allGroup.getPictures().addAll(0, themes);
                }
            } catch (Exception e) {
                DebugConfig.logError("ThemeConfigHandler", e);
            }
        }
        return themeCatalog;
    }
}
