package eu.nortetor.library;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SearchView;

/**
 * Fragment with a search view in the action bar. SearchManage keeps the search view, the query
 * last searched for, and the delayed search that the subclass schedules while the user types.
 */
public class TransFragmentSearch extends TransFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public class SearchManage {
        /**
         * Runs mSearchCallback after a pause in typing.
         */
        public Handler handlerSearchViewStart;
        public Runnable mSearchCallback;
        public SearchView mSearchView;
        /**
         * The query last searched for; "" when no search is active.
         */
        public String searchViewSaveQuery = "";

        /**
         * The text now in the search view, or the saved query while there is no search view.
         * Never null.
         */
        public String getSearchText() {
            if (mSearchView == null || mSearchView.getQuery() == null) {
                return searchViewSaveQuery;
            }
            return mSearchView.getQuery().toString();
        }

        public void saveSearchViewQuery() {
            searchViewSaveQuery = getSearchText();
        }

        /**
         * Empties the search view and forgets the saved query.
         */
        public void clearSearchView() {
            searchViewSaveQuery = "";
            if (mSearchView != null) {
                mSearchView.setQuery("", false);
            }
        }

        public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
            if (mSearchView != null) {
                mSearchView.setOnQueryTextListener(listener);
            }
        }
    }
}
