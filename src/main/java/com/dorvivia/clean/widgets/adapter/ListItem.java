/*
 * Holds the data for one list row: a title, an icon resource, a view type number and a checked
 * flag. Final nested subclasses add the extra fields each kind of row shows. The four checkable
 * kinds implement Checkable on their own private checkedState, which is separate from the base
 * class's public checked field. ItemTypes chooses the view by subclass, so the viewType passed in
 * here does not pick the layout there.
 */
package com.dorvivia.clean.widgets.adapter;

import android.widget.Checkable;

import com.cleanapps.master.R;

public class ListItem {

    public final static class CheckboxItem extends ListItem implements Checkable {
        public CheckboxItem(CharSequence title, boolean checked) {
            // The constructor body runs after the field initializer has set checkedState to false,
            // so this setChecked call keeps the caller's value.
            super(title, R.mipmap.ic_launcher, 1);
            this.setChecked(checked);
        }

        @Override
        public final boolean isChecked() {
            return this.checkedState;
        }

        @Override
        public final void setChecked(boolean v) {
            this.checkedState = v;
        }

        @Override
        public final void toggle() {
            this.checkedState = !this.checkedState;
        }

        private boolean checkedState = false;
    }

    public final static class CheckableTextItem extends ListItem implements Checkable {
        public String text = null;

        /**
         * The caller supplies viewType here, while CheckboxItem always passes 1.
         */
        public CheckableTextItem(CharSequence title, boolean checked, int viewType, String text) {
            super(title, R.mipmap.ic_launcher, viewType);
            this.setChecked(checked);
            this.text = text;
        }

        @Override
        public final void setChecked(boolean v) {
            this.checkedState = v;
        }

        @Override
        public final boolean isChecked() {
            return this.checkedState;
        }

        @Override
        public final void toggle() {
            this.checkedState = !this.checkedState;
        }

        private boolean checkedState = false;
    }

    public final static class ShortcutItem extends ListItem {
        public int shortcutIcon = 0;
        public String shortcutName = null;

        public ShortcutItem(CharSequence title, String shortcutNameParam) {
            // Keeps the launcher icon in the base iconRes and stores the create_shortcut drawable
            // separately in shortcutIcon.
            super(title, R.mipmap.ic_launcher, 2);
            shortcutIcon = R.drawable.create_shortcut;
            shortcutName = shortcutNameParam;
        }
    }

    public final static class ArrowItem extends ListItem {
        public int arrowRes = 0;

        public ArrowItem(CharSequence title) {
            super(title, R.mipmap.ic_launcher, 3);
            arrowRes = R.drawable.arrow_right;
        }
    }

    /**
     * Same arrow drawable as ArrowItem, plus an integer value for the row to show.
     */
    public final static class ValueItem extends ListItem {
        public int arrowRes = 0;
        public int value = 0;

        public ValueItem(CharSequence title, int value) {
            super(title, R.mipmap.ic_launcher, 4);
            arrowRes = R.drawable.arrow_right;
            this.value = value;
        }
    }

    public final static class CheckableDetailItem extends ListItem implements Checkable {
        public String detail;

        public CheckableDetailItem(CharSequence title, String detailParam, boolean checked, int viewType){
            // Passes 0 as iconRes, and 0 is never a valid resource id, so this row carries no
            // icon.
            super(title, 0, viewType);
            this.setChecked(checked);

            detail = detailParam;
        }

        @Override
        public final void setChecked(boolean v) {
            checkedState = v;
        }

        @Override
        public final boolean isChecked() {
            return this.checkedState;
        }

        @Override
        public final void toggle() {
            this.checkedState = !this.checkedState;
        }

        private boolean checkedState = false;
    }


    public final static class CheckableLinkItem extends ListItem implements Checkable {
        public String link;

        public CheckableLinkItem(CharSequence title, String linkParam, boolean checked, int viewType){
            // Built like CheckableDetailItem, with a link string in place of the detail text.
            super(title, 0, viewType);
            this.setChecked(checked);

            link = linkParam;
        }

        @Override
        public final void setChecked(boolean v) {
            checkedState = v;
        }

        @Override
        public final boolean isChecked() {
            return this.checkedState;
        }

        @Override
        public final void toggle() {
            this.checkedState = !this.checkedState;
        }

        private boolean checkedState = false;
    }

    public ListItem(CharSequence title, int iconRes, int viewType) {
        this.iconRes = iconRes;
        this.title = title;
        this.viewType = viewType;
        // Starts unchecked. The Checkable subclasses never read or write this field, so it does
        // not follow their isChecked.
        checked = false;
    }
    public int iconRes;
    public CharSequence title;
    public int viewType;
    public boolean checked;
}
