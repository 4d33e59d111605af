/*
 * Lists the stored shift types with their times, name, optional extra details and an icon. Tapping
 * a row reports that type's id to the host through OnShiftTypeSelectedListener, and the "Add New
 * Shift Type" button reports -1. The types are loaded in onCreate and loaded again in onResume,
 * and each resume builds a new adapter over the fresh list, so changes made elsewhere show on
 * return. onAttach checks that the host implements the listener interface.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeController;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.jalverix.anmfvic.shiftplanner.models.ShiftTypeType;
import au.jalverix.anmfvic.shiftplanner.views.HashBackgroundRelativeLayout;
import au.com.prirerex.utils.ImageUtils;
import au.com.prirerex.utils.Utils;

import java.util.List;

public class ShiftTypesFragment extends Fragment {
    private static final String TAG = "ShiftTypesFragment";

    private ListView typesListView;

    private OnShiftTypeSelectedListener mShiftTypeSelectedListener;

    private List<ShiftType> types;

    public interface OnShiftTypeSelectedListener {
        void OnShiftTypeSelected(int shiftTypeId);
    }

    public static ShiftTypesFragment newInstance() {
        return new ShiftTypesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "OnCreate");
        super.onCreate(savedInstanceState);

        // This first load is replaced in onResume, which always runs before the list is shown.
        types = ShiftTypeController.getShiftTypes(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "OnCreateView");

        // Only inflates the layout; the list is filled in onResume through getView.
        return inflater.inflate(R.layout.fragment_shifttypes, container, false);
    }

    private void populateViewList(View view) {
        typesListView = (ListView) view.findViewById(R.id.shiftTypesList);
        ArrayAdapter dataAdapter = getListingArrayAdapter();

        typesListView.setAdapter(dataAdapter);
        // The handler reads the types field when a row is tapped, so it uses the list loaded by
        // the latest resume.
        typesListView.setOnItemClickListener((parent, view1, position, id) -> {
            // Get item
            ShiftType type = types.get(position);

            // Notify host activity
            mShiftTypeSelectedListener.OnShiftTypeSelected(type.getId().intValue());
        });

        // Only add the footer once, the view survives between resumes
        if (typesListView.getFooterViewsCount() == 0) {
            addFooter();
        }

        TextView newEntryButton = (TextView) view.findViewById(R.id.new_entity_button);
        newEntryButton.setText("Add New Shift Type");
        newEntryButton.setOnClickListener(v -> {
            // Notify host activity
            mShiftTypeSelectedListener.OnShiftTypeSelected(-1);
        });
    }

    private void addFooter() {
        LayoutInflater mInflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View footer = mInflater.inflate(R.layout.shift_types_footer, null, false);
        this.typesListView.addFooterView(footer);
    }

    private ArrayAdapter getListingArrayAdapter() {
        // The adapter holds the list that is current when it is built. Because onResume loads a
        // new list, each resume needs a new adapter.
        return new ArrayAdapter<ShiftType>(getActivity().getApplicationContext(), R.layout.shift_types_cell, types) {
            // Shared by all getView calls, but reassigned on each one, so it refers only to the
            // row being drawn.
            ViewHolder holder;

            class ViewHolder {
                HashBackgroundRelativeLayout itemHolder;
                ImageView image;
                TextView times;
                TextView shiftTypeName;
                TextView shiftTypeExtraDetails;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater mInflater = (LayoutInflater)
                        getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                ShiftType shiftType = getItem(position);

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.shift_types_cell, null);
                    holder = new ViewHolder();
                    holder.itemHolder = (HashBackgroundRelativeLayout) convertView;
                    holder.image = (ImageView) convertView.findViewById(R.id.shiftTypeImage);
                    holder.shiftTypeExtraDetails = (TextView) convertView.findViewById(R.id.shiftTypeExtraDetails);
                    holder.times = (TextView) convertView.findViewById(R.id.shiftTypeTimes);
                    holder.shiftTypeName = (TextView) convertView.findViewById(R.id.shiftTypeName);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // A row counts as on-call when the type's string equals the ON_CALL enum name.
                boolean isOnCall = ShiftTypeType.ON_CALL.name().equals(shiftType.getType());
                holder.itemHolder.setHashEnabled(isOnCall);
                // Both the hash flag and the background are set on every call, so a recycled cell
                // does not keep the previous row's style. On-call rows get a translucent blue
                // (alpha 59 of 255) and other rows white.
                holder.itemHolder.setBackgroundColor(isOnCall ? Color.argb(59, 169, 203, 242) : Color.WHITE);

                holder.times.setText(shiftType.getTimes());
                holder.shiftTypeName.setText(shiftType.getTitle());
                holder.shiftTypeExtraDetails.setText(shiftType.getExtraDetails());

                holder.shiftTypeExtraDetails.setVisibility(Utils.blank(shiftType.getExtraDetails()) ?
                        View.GONE : View.VISIBLE
                );

                // On-call rows use the fixed "shift_oncall" drawable instead of the type's own
                // icon.
                Drawable icon = isOnCall ?
                        ImageUtils.getDrawableImage(convertView.getContext(), "shift_oncall") :
                        shiftType.getIconDrawable();

                holder.image.setImageDrawable(icon);

                return convertView;
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent activity must implement OnShiftTypeSelectedListener
        try {
            // A failed cast is rethrown with a message naming the context, so a host without the
            // interface fails when it attaches.
            mShiftTypeSelectedListener = (OnShiftTypeSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnShiftTypeSelectedListener");
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        types = ShiftTypeController.getShiftTypes(getActivity());
        // getView is non-null here because onCreateView returned the inflated layout.
        populateViewList(getView());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
