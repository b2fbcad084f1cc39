/*
 * Maps list rows to view types, and view types to holder factories, for the section adapter.
 * getItemType picks a number from the row's class. getFactory turns that number, or the header
 * type 8, into a factory that inflates the matching holder. getAdapter hands out the image loader
 * fetched once from the app when the single instance is built.
 */
package com.dorvivia.clean.widgets.adapter;

import com.dorvivia.clean.App;
import com.dorvivia.clean.image.BitmapLoader;
import com.dorvivia.clean.widgets.listitem.ItemHolderFactory;
import com.dorvivia.clean.widgets.listitem.ItemProvider;
import com.dorvivia.clean.widgets.listitems.CheckableSwitchExHolder;
import com.dorvivia.clean.widgets.listitems.CheckableSwitchHolder;
import com.dorvivia.clean.widgets.listitems.HeadLabelHolder;
import com.dorvivia.clean.widgets.listitems.PlainItemHolder;
import com.dorvivia.clean.widgets.listitems.ShortcutDescHolder;
import com.dorvivia.clean.widgets.listitems.ShortcutIconHolder;
import com.dorvivia.clean.widgets.listitems.ShortcutRedPointHolder;
import com.dorvivia.clean.widgets.listitems.ToggleButtonHolder;

public class ItemTypes extends ItemProvider {
    private BitmapLoader imageLoader;

    /**
     * Builds the shared instance lazily. The second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static ItemProvider getInstance() {
        if (instance == null) {
            synchronized (ItemTypes.class) {
                if (instance == null) {
                    instance = new ItemTypes();
                }
            }
        }
        return instance;
    }

    @Override
    public ItemHolderFactory getFactory(int viewType) {
        ItemHolderFactory factory = null;

        // Types 1 and 5 share the checkable switch factory, and any type not listed leaves factory
        // null.
        switch (viewType) {
            case 0:
                factory = new PlainItemHolder.PlainItemFactory();
                break;
            case 1:
            case 5:
                factory = new CheckableSwitchHolder.CheckableSwitchFactory();
                break;
            case 2:
                factory = new ShortcutIconHolder.ShortcutIconFactory();
                break;
            case 3:
                factory = new CheckableSwitchExHolder.CheckableSwitchExFactory();
                break;
            case 4:
                factory = new ShortcutDescHolder.ShortcutDescFactory();
                break;
            case 6:
                factory = new ShortcutRedPointHolder.ShortcutRedPointFactory();
                break;
            case 7:
                factory = new ToggleButtonHolder.ToggleButtonFactory();
                break;
            case 8:
                factory = new HeadLabelHolder.HeadLabelFactory();
                break;
            default:
                break;
        }

        return factory;
    }

    @Override
    public BitmapLoader getAdapter() {
        return imageLoader;
    }

    /**
     * Chooses by the item's class only and ignores its viewType field, so an ArrowItem built with
     * viewType 3 still gets 2 here. A null item or a plain ListItem matches no check and gets 0,
     * the plain row.
     */
    @Override
    public int getItemType(ListItem item) {
        if (item instanceof ListItem.CheckboxItem)
            return 1;

        if (item instanceof ListItem.ArrowItem)
            return 2;

        if (item instanceof ListItem.CheckableTextItem)
            return 3;

        if (item instanceof ListItem.ShortcutItem)
            return 4;

        if (item instanceof ListItem.CheckableLinkItem)
            return 5;

        if (item instanceof ListItem.ValueItem)
            return 6;

        if(item instanceof ListItem.CheckableDetailItem)
            return 7;
        return 0;
    }

    /**
     * Private, so getInstance is the only way to obtain one, and the image loader is fetched just
     * once.
     */
    private  ItemTypes() {
        imageLoader = BitmapLoader.getInstance(App.getInstance());
    }

    private static ItemTypes instance;
}
