// Replacement for org.pinwheel.agility (unavailable): a BaseAdapter over an ArrayList.
package org.pinwheel.agility.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Subclasses supply getView. The item methods change the list only; call notifyDataSetChanged
 * afterwards.
 */
public abstract class SimpleArrayAdapter<T> extends BaseAdapter {

    private final ArrayList<T> datas = new ArrayList<>();

    public SimpleArrayAdapter() {
    }

    public void addItem(T item) {
        datas.add(item);
    }

    public void addAll(Collection<? extends T> items) {
        if (items != null) {
            datas.addAll(items);
        }
    }

    public void removeAll() {
        datas.clear();
    }

    /**
     * @return the backing list itself
     */
    public ArrayList<T> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
