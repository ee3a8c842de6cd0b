package app.expandable;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter of groups, each followed by its shown child rows. itemTypeAt(group)
 * gives how many child rows follow that group (0 when it is collapsed).
 */
public abstract class ExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    /** The child rows each group had when the rows were last laid out. */
    private int[] shownChildren = new int[0];

    public abstract int getGroupCount();

    public abstract int itemTypeAt(int group);

    public abstract RecyclerView.ViewHolder createGroupHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createChildHolder(ViewGroup parent);

    public abstract void bindGroupHolder(@NonNull RecyclerView.ViewHolder holder, int group, List payloads);

    public abstract void bindChildHolder(@NonNull RecyclerView.ViewHolder holder, int group, int child, List payloads);

    /** Call after the groups changed: every row is laid out again. */
    public void rebuildItems() {
        rememberShownChildren();
        notifyDataSetChanged();
    }

    /**
     * Call after a group was toggled: when it was expanded, the rows of the groups that this
     * collapsed are removed. The toggled group's own rows are left to the caller.
     */
    public void collapseOthers() {
        boolean expanding = false;
        for (int g = 0; g < getGroupCount() && g < shownChildren.length; g++) {
            expanding |= shownChildren[g] == 0 && itemTypeAt(g) > 0;
        }
        int position = 0;
        for (int g = 0; expanding && g < getGroupCount() && g < shownChildren.length; g++) {
            int now = itemTypeAt(g);
            if (shownChildren[g] > 0 && now == 0) {
                notifyItemRangeRemoved(position + 1, shownChildren[g]);
            } else if (shownChildren[g] == 0 || now == 0) {
                position += 1;
                continue;
            }
            position += 1 + now;
        }
        rememberShownChildren();
    }

    private void rememberShownChildren() {
        shownChildren = new int[getGroupCount()];
        for (int g = 0; g < shownChildren.length; g++) {
            shownChildren[g] = itemTypeAt(g);
        }
    }

    /** {group, child} of a row; child is -1 for a group row. */
    private int[] locate(int position) {
        for (int g = 0; g < getGroupCount(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            int children = itemTypeAt(g);
            if (position <= children) {
                return new int[]{g, position - 1};
            }
            position -= 1 + children;
        }
        throw new IndexOutOfBoundsException("row " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += 1 + itemTypeAt(g);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? createGroupHolder(parent) : createChildHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int[] at = locate(position);
        if (at[1] < 0) {
            bindGroupHolder(holder, at[0], payloads);
        } else {
            bindChildHolder(holder, at[0], at[1], payloads);
        }
    }
}
