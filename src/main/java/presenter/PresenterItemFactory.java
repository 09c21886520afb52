/*
 * create forwards to createPresenter, whose default answers null, so a subclass that overrides
 * neither gives no presenter for any kind.
 */
package presenter;

import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;

/**
 * Gives a presenter list the presenter for each kind of row. A list overrides create (or its
 * other name createPresenter); PresenterAdapter asks create once per kind and keeps the answer.
 */
public abstract class PresenterItemFactory {

    public PresenterItem create(PresenterItemType type) {
        return createPresenter(type);
    }

    public PresenterItem createPresenter(PresenterItemType type) {
        return null;
    }
}
