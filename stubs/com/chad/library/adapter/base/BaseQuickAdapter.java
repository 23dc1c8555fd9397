// Replacement for BaseRecyclerViewAdapterHelper's BaseQuickAdapter: a RecyclerView adapter over a list, with
// header views, an empty view, item and child clicks, and a span lookup for GridLayoutManager.
package com.chad.library.adapter.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** View types of header views count up from here; data rows use the caller's (small) types. */
    private static final int HEADER_TYPE_BASE = 0x40000000;
    private static final int EMPTY_TYPE = 0x3fffffff;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }

    private final int layoutResId;
    private List<T> data;

    private final List<View> headerViews = new ArrayList<>();
    private final List<Integer> headerTypes = new ArrayList<>();
    private int nextHeaderType = HEADER_TYPE_BASE;
    private View emptyView;
    private boolean headerAndEmpty;

    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private SpanSizeLookup spanSizeLookup;

    private Constructor<? extends BaseViewHolder> holderConstructor;
    private boolean holderConstructorResolved;

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    /** Item at a data index (headers not counted), or null when out of range. */
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        boolean wasEmpty = isEmptyViewShown();
        data.add(item);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(getHeaderLayoutCount() + data.size() - 1);
        }
    }

    public void addData(Collection<? extends T> items) {
        boolean wasEmpty = isEmptyViewShown();
        int start = data.size();
        data.addAll(items);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(getHeaderLayoutCount() + start, items.size());
        }
    }

    public void addHeaderView(View header) {
        addHeaderView(header, headerViews.size());
    }

    public void addHeaderView(View header, int index) {
        // Silently ignores a header view that is already added, unlike the library, which puts
        // every header into one shared LinearLayout, where adding a view that already has a parent
        // throws.
        if (headerViews.contains(header)) {
            return;
        }
        index = Math.max(0, Math.min(index, headerViews.size()));
        headerViews.add(index, header);
        headerTypes.add(index, nextHeaderType++);
        notifyDataSetChanged();
    }

    public void removeHeaderView(View header) {
        int index = headerViews.indexOf(header);
        if (index >= 0) {
            headerViews.remove(index);
            headerTypes.remove(index);
            notifyDataSetChanged();
        }
    }

    /** Number of adapter positions taken by header views before the first data row. */
    public int getHeaderLayoutCount() {
        // Counts one adapter position per header view, unlike the library, which keeps all headers
        // in a single row and so gives 1 whenever any header is present and 0 otherwise.
        return isEmptyViewShown() && !headerAndEmpty ? 0 : headerViews.size();
    }

    /** Shown as the only row (after the headers, see setHeaderAndEmpty) while the data is empty. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    /** Whether the header views stay while the empty view is shown. */
    public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
        this.headerAndEmpty = isHeadAndEmpty;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    private boolean isEmptyViewShown() {
        return emptyView != null && data.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (isEmptyViewShown()) {
            return getHeaderLayoutCount() + 1;
        }
        return headerViews.size() + data.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderLayoutCount();
        if (position < headers) {
            return headerTypes.get(position);
        }
        if (isEmptyViewShown()) {
            return EMPTY_TYPE;
        }
        return getDefItemViewType(position - headers);
    }

    /** View type of the data row at this data index. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /** Layout inflated for data rows of this view type. */
    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    private boolean isDataType(int viewType) {
        return viewType != EMPTY_TYPE && viewType < HEADER_TYPE_BASE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (!isDataType(viewType)) {
            // Headers and the empty view are shown as they are; they are not scaled or bound.
            View view = viewType == EMPTY_TYPE ? emptyView : headerViews.get(headerTypes.indexOf(viewType));
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return (K) new BaseViewHolder(view);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        final K holder = createViewHolder(itemView);
        holder.adapter = this;
        if (onItemClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getLayoutPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position - getHeaderLayoutCount());
                    }
                }
            });
        }
        return holder;
    }

    /** Makes the holder class named by the adapter's type argument K, through its (View) constructor. */
    @SuppressWarnings("unchecked")
    protected K createViewHolder(View view) {
        if (!holderConstructorResolved) {
            holderConstructorResolved = true;
            Class<? extends BaseViewHolder> holderClass = findHolderClass();
            // A non-static inner holder class falls through to a plain BaseViewHolder in this
            // stub, while the library builds it through its constructor taking the enclosing
            // adapter and the View.
            if (holderClass != null && holderClass != BaseViewHolder.class
                    && (holderClass.getEnclosingClass() == null || Modifier.isStatic(holderClass.getModifiers()))) {
                try {
                    holderConstructor = holderClass.getDeclaredConstructor(View.class);
                    holderConstructor.setAccessible(true);
                } catch (NoSuchMethodException e) {
                    holderConstructor = null;
                }
            }
        }
        if (holderConstructor != null) {
            try {
                return (K) holderConstructor.newInstance(view);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + holderConstructor.getDeclaringClass(), e);
            }
        }
        return (K) new BaseViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends BaseViewHolder> findHolderClass() {
        for (Class<?> c = getClass(); c != null && c != BaseQuickAdapter.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (!(superType instanceof ParameterizedType)) {
                continue;
            }
            for (Type arg : ((ParameterizedType) superType).getActualTypeArguments()) {
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                if (arg instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) arg)) {
                    return (Class<? extends BaseViewHolder>) arg;
                }
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (isDataType(holder.getItemViewType())) {
            convert(holder, data.get(position - getHeaderLayoutCount()));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (!isDataType(getItemViewType(position))) {
                        return gridManager.getSpanCount();
                    }
                    return spanSizeLookup == null ? 1
                            : spanSizeLookup.getSpanSize(gridManager, position - getHeaderLayoutCount());
                }
            });
        }
    }

    void dispatchChildClick(View view, int layoutPosition) {
        if (onItemChildClickListener != null && layoutPosition != RecyclerView.NO_POSITION) {
            onItemChildClickListener.onItemChildClick(this, view, layoutPosition - getHeaderLayoutCount());
        }
    }
}
