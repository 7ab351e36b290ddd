package ru.rennorio.pikabuclient.base;

import com.hannesdorfmann.mosby3.mvp.MvpView;

/**
 * A view that a BaseViewState renders.
 */
public interface BaseView extends MvpView {
}
