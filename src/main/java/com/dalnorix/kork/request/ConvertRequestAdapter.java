/*
 * Converts each successful payload with convert and hands the converted value to onDeliverResult,
 * so subclasses receive type M instead of T.
 */
package com.dalnorix.kork.request;

import org.pinwheel.agility.net.HttpClientAgent;

/**
 * 经过转换的请求数据适配器，这种可以进行数据一次转换
 */
public abstract class ConvertRequestAdapter<T, M> extends HttpClientAgent.OnRequestAdapter<T> {
    @Override
    public void onDeliverSuccess(T data) {
        onDeliverResult(convert(data));
    }

    public abstract M convert(T data);

    public abstract void onDeliverResult(M data);
}
