/*
 * Holds every item in allItems and the shown subset in items. filter rebuilds the subset from each
 * item's text, and replaceItems swaps the full list and reapplies the last filter text, so a
 * search survives new data. getItem and the RecyclerView positions index the shown subset, not the
 * full list.
 */
package me.lam.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A list of items, shown through the item layout of getLayoutResId and narrowed by filter.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List allItems = new ArrayList();
    private final List items = new ArrayList();
    private String filterText = "";

    public BaseRecyclerAdapter(final Context context) {
        this.context = context;
    }

    public abstract int getLayoutResId();

    public abstract RecyclerView.ViewHolder createHolder(View view);

    public abstract void bindHolder(RecyclerView.ViewHolder holder);

    /**
     * The text that filter searches.
     */
    protected String getItemText(final Object item) {
        return String.valueOf(item);
    }

    public final Context getContext() {
        return context;
    }

    public final Object getItem(final int position) {
        return items.get(position);
    }

    public final void replaceItems(final List newItems) {
        allItems.clear();
        allItems.addAll(newItems);
        // Reapplies the stored filter text, so new items are narrowed the same way as the old
        // ones.
        filter(filterText);
    }

    public final void clearItems() {
        replaceItems(new ArrayList());
    }

    /**
     * Keeps the items whose text contains the given text, ignoring case; an empty text keeps all.
     */
    public final void filter(final String text) {
        filterText = text;
        // Both sides are lower-cased in the default locale, so the filter "AB" keeps an item whose
        // text is "Grab". An item whose text is null is kept only when the needle is empty.
        final String needle = text.toLowerCase(Locale.getDefault());
        items.clear();
        for (final Object item : allItems) {
            final String itemText = getItemText(item);
            if (needle.isEmpty() || itemText != null && itemText.toLowerCase(Locale.getDefault()).contains(needle)) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // bindHolder gets no position, so the subclass must find the item through the holder.
        bindHolder(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
