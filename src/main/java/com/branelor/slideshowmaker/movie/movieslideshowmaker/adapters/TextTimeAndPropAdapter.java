/*
 * Gives one row for each text placed on the photos. In each row the user sets the span in which
 * the text shows, either by dragging a range bar or by typing into two fields, and can open the
 * text's properties or delete it. Both inputs write straight into the ContainerTextOnPhoto. The
 * range bar also rewrites the fields, and the fields' watchers parse the typed value back into the
 * item. Holders are reused, so bind removes the previous row's watchers before filling the fields
 * and adds new ones afterwards.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.materialrangebar.IRangeBarFormatter;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.materialrangebar.RangeBar;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.text.ContainerTextOnPhoto;

import java.util.ArrayList;

public class TextTimeAndPropAdapter  extends RecyclerView.Adapter<TextTimeAndPropAdapter.ViewHolder> {

    private final ArrayList<ContainerTextOnPhoto> items;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, ContainerTextOnPhoto item, int height);
    }

    public TextTimeAndPropAdapter(ArrayList<ContainerTextOnPhoto> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_text_prop_and_time, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;

        /**
         * Whether the time panel is the one showing; the flag belongs to the holder, so it stays
         * with the holder when it is bound to another row.
         */
        private boolean mShowTimeRange = true;
        /** The fields' watchers for the text this holder was last bound to. */
        private TextWatcher mFromWatcher, mToWatcher;

        public ViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.containerView);
        }

        public void bind(final ContainerTextOnPhoto item, OnItemClickListener listener, int position) {

            TextView textView = (TextView) container.findViewById(R.id.textView);
            textView.setText(item.getShortText());
            // A recycled holder drops the watchers of its previous text before the fields change.
            ((TextInputEditText) container.findViewById(R.id.text_from_second)).removeTextChangedListener(mFromWatcher);
            ((TextInputEditText) container.findViewById(R.id.text_to_second)).removeTextChangedListener(mToWatcher);

            RangeBar rangeBar = (RangeBar) container.findViewById(R.id.rangeBarView);
            // Pin labels get a percent sign, so a value of 40 is shown as "40 %".
            rangeBar.setFormatter(new IRangeBarFormatter() {
                @Override
                public String format(String value) {
                    return value.concat(" %");
                }
            });
            rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

                @Override
                public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {

                    // Stored values are pin index times 0.1, so pin index 25 gives 2.5. Rewriting
                    // the fields then runs their watchers, which store the same numbers again from
                    // the text.
                    item.setTimeFromInPercent(leftPinIndex * .1f);
                    item.setTimeEndInPercent(rightPinIndex * .1f);

                    ((TextInputEditText) container.findViewById(R.id.text_from_second)).setText(String.valueOf(item.getTimeFromInPercent()));
                    ((TextInputEditText) container.findViewById(R.id.text_to_second)).setText(String.valueOf(item.getTimeEndInPercent()));

                }
            });

            // Pins move only when both stored values lie between 0 and 100, otherwise the bar
            // keeps its previous pins. The fields are filled next while no watcher is attached, so
            // showing the values writes nothing back into this item or the previous one.
            if (item.getTimeFromInPercent() >= 0 && item.getTimeFromInPercent() <= 100 &&
                    item.getTimeEndInPercent() >= 0 && item.getTimeEndInPercent() <= 100
                    ) {
                rangeBar.setRangePinsByValue(item.getTimeFromInPercent(), item.getTimeEndInPercent());
            }

            ((TextInputEditText) container.findViewById(R.id.text_from_second)).setText(String.valueOf(item.getTimeFromInPercent()));
            ((TextInputEditText) container.findViewById(R.id.text_to_second)).setText(String.valueOf(item.getTimeEndInPercent()));

            // Flips between the time panel and the properties panel; both mode buttons share this
            // listener, so either one toggles.
            View.OnClickListener changeMode = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mShowTimeRange) {
                        container.findViewById(R.id.recycle_container_time).setVisibility(View.INVISIBLE);
                        container.findViewById(R.id.recycle_container_prop).setVisibility(View.VISIBLE);
                    } else {
                        container.findViewById(R.id.recycle_container_time).setVisibility(View.VISIBLE);
                        container.findViewById(R.id.recycle_container_prop).setVisibility(View.INVISIBLE);
                    }

                    mShowTimeRange = !mShowTimeRange;
                }
            };

            container.findViewById(R.id.changeMode1).setOnClickListener(changeMode);
            container.findViewById(R.id.changeMode2).setOnClickListener(changeMode);

            container.findViewById(R.id.buttonEdit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The properties panel works on the current text, so this row's text is made
                    // current first.
                    item.selectContainer();
                    item.openTextParams();
                }
            });

            container.findViewById(R.id.buttonDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion goes through the item's own confirmation step.
                    item.deleteThisTextContainerWithConfirm();
                }
            });

            ((TextInputEditText) container.findViewById(R.id.text_from_second)).addTextChangedListener(mFromWatcher = new TextWatcher() {
                // Empty text is skipped, so clearing the field keeps the stored start, and text
                // that is not a number is logged and ignored. A parsed value is stored without a
                // range check, but at the next bind a value outside 0 to 100 leaves the pins where
                // they are.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() != 0) {
                        try{
                            float number = Float.valueOf(((TextInputEditText) container.findViewById(R.id.text_from_second)).getText().toString());
                            item.setTimeFromInPercent(number);
                        } catch (NumberFormatException e) {
                            Log.d("TAG", "Wrong format");
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            ((TextInputEditText) container.findViewById(R.id.text_to_second)).addTextChangedListener(mToWatcher = new TextWatcher() {
                // Works like the start field, except that any exception during parsing is caught
                // and its stack trace printed.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() != 0) {
                        try {
                            float number = Float.valueOf(((TextInputEditText) container.findViewById(R.id.text_to_second)).getText().toString());
                            item.setTimeEndInPercent(number);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
}
