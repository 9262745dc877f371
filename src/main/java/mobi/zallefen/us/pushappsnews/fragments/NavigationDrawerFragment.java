/*
 * Shows the side menu's publisher list with a search box and a choose-all toggle, and keeps the
 * selected publisher ids in LocalDataManager. Publishers come from the local store, or from
 * ServerManager when nothing is stored. updateDataSource rebuilds the adapter and sets each
 * publisher's selected flag from the stored ids. Row changes arrive through
 * PublisherSelectionInterface callbacks, which add or remove single ids and refresh the choose-all
 * state. The fragment registers with MainActivity through setOnPublishersChangedListener, so a
 * publishers update rebuilds the list.
 */
package mobi.zallefen.us.pushappsnews.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.zallefen.us.pushappsnews.MainActivity;
import mobi.zallefen.us.pushappsnews.R;
import mobi.zallefen.us.pushappsnews.adapters.PublishersAdapter;
import mobi.zallefen.us.pushappsnews.communication.ServerManager;
import mobi.zallefen.us.pushappsnews.interfaces.HttpCallback;
import mobi.zallefen.us.pushappsnews.interfaces.OnPublishersChanged;
import mobi.zallefen.us.pushappsnews.interfaces.PublisherSelectionInterface;
import mobi.zallefen.us.pushappsnews.models.Publisher;
import mobi.zallefen.us.pushappsnews.utils.DeviceUtils;
import mobi.zallefen.us.pushappsnews.utils.LocalDataManager;

public class NavigationDrawerFragment extends Fragment implements PublisherSelectionInterface, OnPublishersChanged {

    private ListView listView;
    private EditText searchText;
    private PublishersAdapter adapter;
    /**
     * The full list from LocalDataManager. filteredPublishers holds the same Publisher objects, so
     * selection flags set through either list are shared.
     */
    private List<Publisher> publishers;
    private List<Publisher> filteredPublishers;
    /**
     * Its selected state is the choose-all toggle and is kept matching whether every publisher is
     * selected.
     */
    private RelativeLayout chooseAllLayout;
    private LayoutInflater inflater;
    private ViewGroup container;
    private Bundle savedInstanceState;
    private View rootView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // initViews must come first, because initData may call updateDataSource at once, and that
        // uses listView and chooseAllLayout.
        initViews();
        initData();
        return rootView;
    }

    private void initViews() {
        searchText = (EditText) rootView.findViewById(R.id.side_bar_search_edit_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
                // DO NOTHING
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
                // DO NOTHING
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Filters again after every edit, once the new text is in place.
                filterPublishers();
            }
        });
        chooseAllLayout = (RelativeLayout) rootView.findViewById(R.id.side_bar_choose_all_layout);
        chooseAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The new state comes from the layout's own state, not from the publishers' flags.
                // While any publisher is deselected the layout is unselected, so a tap selects
                // all.
                final boolean shouldSelect = !chooseAllLayout.isSelected();
                chooseAllLayout.setSelected(shouldSelect);
                //set all values to true\false
                for (Publisher pub : publishers) {
                    // Applies to the full list, not only the rows matching the search, and stores
                    // or removes each id one at a time.
                    pub.setSelected(shouldSelect);
                    if (shouldSelect) {
                        LocalDataManager.storeSelectedPublishersId(pub.getId(), getActivity());
                    } else {
                        LocalDataManager.removeSelectedPublisherId(pub.getId(), getActivity());
                    }
                }
                //save list of publishers locally
                LocalDataManager.storePublishers(publishers, getActivity().getApplicationContext());
                //update data source and notify
                adapter.updateDataSource(publishers);
            }
        });
        listView = (ListView) rootView.findViewById(R.id.side_bar_publishers_list_view);
    }

    private void initData() {
        //register to publishers changed interface for updateDataSource on list update
        ((MainActivity) getActivity()).setOnPublishersChangedListener(this);

        // Stored publishers take priority. The server is asked only when the store returns null,
        // and updateDataSource then reads the response back from the store.
        if (LocalDataManager.getPublishers(getActivity().getApplicationContext()) != null) {
            updateDataSource();
        } else {
            ServerManager.getInstance().getPublishers(
                    DeviceUtils.getDeviceId(getActivity().getApplicationContext()),
                    new HttpCallback() {
                        @Override
                        public void callback(final int httpCode, final int appCode) {
                            // Without a 200 response the list stays empty and no adapter is set.
                            if (httpCode == 200 && isAdded()) {
                                updateDataSource();
                            }
                        }

                        @Override
                        public void callback(final int httpCode, final int appCode,
                                             final Object data) {
                            if (httpCode == 200 && isAdded()) {
                                updateDataSource();
                            }
                        }
                    });
        }
    }

    private void filterPublishers() {
        filteredPublishers = new ArrayList<>();
        // Both sides are lowercased, so matching is a case-insensitive substring test, and an
        // empty box matches every publisher. Example: "ne" keeps "News Daily".
        final String currentFilter = searchText.getText().toString().toLowerCase();
        if (publishers != null) {
            for (Publisher pub : publishers) {
                if (pub.getName().toLowerCase().contains(currentFilter)) {
                    filteredPublishers.add(pub);
                }
            }
        }
        // The adapter gets the filtered list, but a later choose-all tap or rebuild gives it the
        // full list again.
        adapter.updateDataSource(filteredPublishers);
    }


    public static Fragment newInstance() {
        return new NavigationDrawerFragment();
    }

    @Override
    public void onPublisherSelectionChanged(Publisher publisher) {
        updateChooseAllStatus();
    }


    @Override
    public void onPublisherSelectionRemoved(String publisherId) {
        // This only changes the stored ids; the choose-all toggle is refreshed separately in
        // onPublisherSelectionChanged.
        LocalDataManager.removeSelectedPublisherId(publisherId, getActivity().getApplicationContext());
    }

    @Override
    public void onPublisherSelectionAdded(String publisherId) {
        LocalDataManager.storeSelectedPublishersId(publisherId, getActivity().getApplicationContext());
    }

    //fill adapter with data and notify data changed
    private void updateDataSource() {
        publishers = LocalDataManager.getPublishers(getActivity().getApplicationContext());
        //get list of selected publishers only if available on local store
        List<String> publishersIds = LocalDataManager.getSelectedPublishersIds(getActivity().getApplicationContext());
        // Example: stored ids a and b with publishers a, b and c leave a and b selected, c not,
        // and choose-all off.
        if (publishersIds != null && publishersIds.size() != 0) {
            for (Publisher pub : publishers) {
                if (publishersIds.contains(pub.getId())) {
                    pub.setSelected(true);
                } else {
                    pub.setSelected(false);
                }
            }
        } else {
            //no stored selection - select all publishers
            for (Publisher pub : publishers) {
                // A missing or empty stored selection counts as all selected, and every id is
                // written back, so the store is no longer empty afterwards.
                pub.setSelected(true);
                LocalDataManager.storeSelectedPublishersId(pub.getId(), getActivity().getApplicationContext());
            }
        }
        // Each rebuild makes a new adapter with this fragment as its selection callback. The
        // current search text is not applied again.
        adapter = new PublishersAdapter(publishers, getActivity().getApplicationContext(), this);
        listView.setAdapter(adapter);
        //update choose all status
        updateChooseAllStatus();
    }

    private void updateChooseAllStatus() {
        // Stays true for an empty list, so the toggle shows as selected when there are no
        // publishers.
        boolean selectAll = true;
        for (Publisher pub : publishers) {
            if (!pub.isSelected()) {
                selectAll = false;
                break;
            }
        }
        chooseAllLayout.setSelected(selectAll);
    }

    //interface callback of on publishers data changed
    @Override
    public void publishersChanged() {
        // Rebuilds from the local store, replacing any filtered view and resetting the flags from
        // the stored ids.
        updateDataSource();
    }
}
