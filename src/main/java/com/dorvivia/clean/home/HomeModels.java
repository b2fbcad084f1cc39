/*
 * Groups the home screen's models: a storage snapshot, a listener for scan, clean and storage
 * updates, lifecycle actions, and function items that bind their own title and icon into views.
 */
package com.dorvivia.clean.home;

import android.widget.ImageView;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.base2.Action;
import com.dorvivia.clean.base2.Callback;

public final class HomeModels {
    // Data
    public static final class StorageData {
        /**
         * The size fields are kept exactly as callers set them; nothing here derives formattedSize
         * or ratio from them.
         */
        public long totalSize;
        public long availableSize;
        public String formattedSize;
        public int ratio;

        @Override
        public String toString() {
            return "StorageData{" +
                    "totalSize=" + totalSize +
                    ", availeSize=" + availableSize +
                    ", formatSize='" + formattedSize + '\'' +
                    ", ratio=" + ratio +
                    '}';
        }
    }

    // Views
    public interface StatusListener extends Callback {
        void onScanFinished(boolean updateView);
        void onStorageChanged(boolean showAlert, int ratio, String formattedSizeText);
        void onItemScanned(String label, int count, boolean updateView);
        void onItemCleaned(String label, int cleaned, boolean updateView);
    }

    // Actions
    public interface HomeLifecycle extends Action {
        void onResume();
        void onPause();
        void onStop();
    }

    // Item Wrappers
    public  static abstract class FunctionItemBase {
        protected int iconRes;
        protected String title;
    }
    public static final class FunctionItem extends FunctionItemBase {
        private int selectedIcon;
        String label;
        boolean selected = false;

        /**
         * Title-only item: it gets the grey battery icon and leaves selectedIcon at 0.
         */
        public FunctionItem(String title) {
            this.title = title;
            this.iconRes = R.drawable.icon_battery_save_grey;
        }

        public FunctionItem(String label, int icon, int selectedIcon) {
            this.title = label;
            this.iconRes = icon;
            this.selectedIcon = selectedIcon;
        }

        public void bindText(TextView tv) {
            tv.setText(title);
        }

        /**
         * The selected flag chooses both the image and the background selector, so they always
         * change together. Example: selected true gives selectedIcon on the red selector; false
         * gives iconRes on the normal selector.
         */
        public void bindIcon(ImageView iv) {
            if(selected) {
                iv.setImageResource(selectedIcon);
                iv.setBackgroundResource(R.drawable.function_item_back_red_selector);
            }
            else {
                iv.setImageResource(iconRes);
                iv.setBackgroundResource(R.drawable.function_item_back_selector);
            }
        }
    }
}
