/*
 * Presenter contract for binding, unbinding and destroying, with empty View and Model marker
 * types.
 */
package eu.dorrario.library.interfaces;

public interface IMvp {

    interface View {
    }

    interface Presenter<T extends View> {
        void bindView(T view);
        void unbindView(T view);
        void destroy();

    }

    interface Model {
    }
}
