package au.jalverix.anmfvic.shiftplanner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a RecyclerView adapter and puts a header row before the base item at each section's first
 * position. Section positions count base items; the rows in between are the base adapter's own.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Kept clear of the base adapter's view types, which default to 0. */
    private static final int SECTION_TYPE = -1;

    private final LayoutInflater inflater;
    private final int sectionResourceId;
    private final int textResourceId;
    private final RecyclerView.Adapter baseAdapter;
    private Section[] sections = new Section[0];

    public static class Section {
        final int firstPosition;
        final CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                              RecyclerView.Adapter baseAdapter) {
        this.inflater = LayoutInflater.from(context);
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.baseAdapter = baseAdapter;
        // The base adapter redraws itself when a feed is toggled; its rows are redrawn here too.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** The sections in order of their first positions. */
    public void setSections(Section[] sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    /** The header at this row, or null when the row is a base item. */
    private Section sectionAt(int position) {
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].firstPosition + i == position) {
                return sections[i];
            }
        }
        return null;
    }

    /** The base item's position for a row that is not a header: the row less the headers above it. */
    private int basePosition(int position) {
        int headers = 0;
        for (int i = 0; i < sections.length && sections[i].firstPosition + i < position; i++) {
            headers++;
        }
        return position - headers;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAt(position) != null ? SECTION_TYPE : baseAdapter.getItemViewType(basePosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            return new RecyclerView.ViewHolder(inflater.inflate(sectionResourceId, parent, false)) {
            };
        }
        return baseAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section section = sectionAt(position);
        if (section != null) {
            ((TextView) holder.itemView.findViewById(textResourceId)).setText(section.title);
        } else {
            baseAdapter.onBindViewHolder(holder, basePosition(position));
        }
    }

    @Override
    public int getItemCount() {
        return baseAdapter.getItemCount() + sections.length;
    }
}
