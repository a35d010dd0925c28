/*
 * Searchable contact picker: a loader queries contacts filtered by the text in the search box and
 * feeds the resulting cursor to the list adapter. Two header rows sit above the contacts, one that
 * leaves for contact creation and one that selects "no contact". onCreate injects the loader
 * factory and starts the loader, and onCreateDialog builds the views. Each search keystroke
 * restarts the loader with the new query, and onDismiss closes the adapter's cursor and destroys
 * the loader. Unlike the plain picker, cancelling here closes only the dialog.
 */
package com.zenriro.sfcti.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.loader.LoaderFactory;
import com.zenriro.sfcti.android.loader.LoaderFactory.Groups;
import com.zenriro.sfcti.android.ui.activity.MainActivity;
import com.zenriro.sfcti.android.ui.adapter.ContactListItemAdapter;
import com.zenriro.sfcti.android.ui.fragment.ContactCreationFragment;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactSelectionWithSearchDialog extends DialogFragment implements LoaderCallbacks<Cursor>{

    static final Logger logger = LoggerFactory.getLogger(ContactSelectionWithSearchDialog.class.getSimpleName());

    public interface OnContactSelectionItemClickListener {
        public void onContactSelected(final String id);
    }

    private final int mode;

    /**
     * Filled by the injection in onCreate; onCreateLoader depends on it.
     */
    @Inject LoaderFactory loaderFactory;

    ContactSelectionWithSearchDialog.OnContactSelectionItemClickListener listener;
    ContactListItemAdapter adapter;
    /**
     * Filter passed to the contact loader; it starts empty and is replaced on every change to the
     * search text.
     */
    String query;

    public ContactSelectionWithSearchDialog(){
        this.mode = 2;
    }

    /**
     * Injection must come before initLoader, because initLoader can call onCreateLoader at once,
     * and that method reads loaderFactory and query.
     */
    public void onCreate(Bundle savedInstanceState){
        logger.debug("onCreate");
        super.onCreate(savedInstanceState);
        SfCTIApplication.fromContext(getActivity()).inject(this);
        query = "";
        getLoaderManager().initLoader(18, null, this);
    }

    /**
     * The adapter starts without a cursor; handleLoadFinished fills it once the loader delivers.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.debug("onCreateDialog");

        //Prepare the adapter for ListView
        adapter = new ContactListItemAdapter(getActivity(),null,0);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout contactSelectionDialogRootView = (LinearLayout) inflater.inflate(R.layout.change_contact_dialog, null);

        SearchView searchView = contactSelectionDialogRootView.findViewById(R.id.choose_contact_searchview);
        searchView.setQueryHint(getString(R.string.task_grid_fragment_search_query_hint));
        // Expands the search box at once, so it shows an input field rather than an icon.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                logger.debug("onQueryTextSubmit");
                // Returning false leaves submit handling to the SearchView; filtering is driven by
                // text changes alone.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                logger.debug("onQueryTextChange");
                // Stored before restartLoader, because restartLoader calls onCreateLoader, which
                // reads this field.
                ContactSelectionWithSearchDialog.this.query = newText;
                getLoaderManager().restartLoader(18, null, ContactSelectionWithSearchDialog.this);
                return false;
            }
        });

        ListView listView = contactSelectionDialogRootView.findViewById(R.id.choose_contact_listview);

        // Two header views precede the contacts:
        // position 0 = header to add a new contact, position 1 = "no contact" item.

        final LayoutInflater minflater = LayoutInflater.from(getActivity().getApplicationContext());
        View outerView = minflater.inflate(R.layout.contact_list_header, listView, false);
        // Header at position 0: the row that opens contact creation.
        listView.addHeaderView(outerView);

        final View noContactView = minflater.inflate(R.layout.contact_item, listView, false);

        TextView contactNameTextView = noContactView.findViewById(R.id.contact_name);
        contactNameTextView.setText(Html.fromHtml("<i>" + getString(R.string.task_detail_fragment_text_view_no_contact_name) + "</i>"));

        TextView accountTextView = noContactView.findViewById(R.id.account);
        accountTextView.setText(Html.fromHtml("<i>" + getString(R.string.task_grid_fragment_text_view_no_company_name) + "</i>"));

        // Header at position 1 is the no-contact row. Both headers are added before setAdapter.
        listView.addHeaderView(noContactView);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(position == 0){
                    logger.debug("onClick new contact, opening ContactCreationFragment");
                    SfCTIApplication.trackEventToAnalytics("taskrep", "new_cont", getActivity().getApplicationContext());

                    // Dismissing first runs onDismiss, which closes the cursor and destroys the
                    // loader before the creation fragment is shown.
                    dismiss(); // Dismiss current dialog
                    ContactCreationFragment contactCreateFragment = new ContactCreationFragment();
                    // The host must be a MainActivity; any other host throws ClassCastException
                    // here.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.addFragmentToBackStack(contactCreateFragment);
                } else {
                    String contactID;
                    if(position == 1){
                        logger.debug("onClick selecting no contact");
                        contactID = null;
                    } else{
                        logger.debug("onClick selecting particular contact");
                        Cursor cursor = adapter.getCursor();
                        // For example, tapping position 4 reads cursor row 2.
                        cursor.moveToPosition(position - 2); // Two Header Views at top
                        contactID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    }

                    // Optional; when it is null, a selection only dismisses the dialog.
                    if(listener != null){
                        listener.onContactSelected(contactID);
                    }
                    dismiss();
                }
            }
        });

        // Build our dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle("Select a contact")
                .setView(contactSelectionDialogRootView)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // An AlertDialog button dismisses the dialog by itself, so onDismiss still
                    // cleans up; nothing else happens on cancel.
                    public void onClick(DialogInterface d, int which) {}
                });
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        logger.debug("onDismiss");
        super.onDismiss(dialog);
        Cursor cursor = adapter.getCursor();
        if(cursor != null && !cursor.isClosed() ){
            cursor.close();
        }
        // Destroying the loader stops further results from reaching the dismissed dialog.
        getLoaderManager().destroyLoader(18);
    }

    public void setListener(ContactSelectionWithSearchDialog.OnContactSelectionItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        logger.debug("onCreateLoader id={}", id);
        switch(id){
            case 18:
                return loaderFactory.createContactListLoader(Groups.All, Groups.All, query);

            default: throw new IllegalStateException( "Loader " + id + " is not handled by this class" );
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        handleLoadFinished(loader,data);
    }

    /**
     * changeCursor closes the adapter's previous cursor, so the restart on each new query does not
     * leave older cursors open.
     */
    public void handleLoadFinished(Loader<Cursor> loader, Cursor data) {
        logger.debug("onLoadFinished id={}",loader.getId());
        switch(loader.getId()){
            case 18:
                if(adapter != null){
                    adapter.changeCursor(data);
                } else{
                    // A result that arrives before onCreateDialog has built the adapter is dropped
                    // and only logged.
                    logger.debug("onLoadFinished Trying to associate a ContactListLoader with an empty ContactListItemAdapter.");
                }
                return;
            default: throw new IllegalStateException( "Loader " + loader.getId() + " is not handled by this class" );
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        logger.debug("onLoaderReset id={}",loader.getId());
        switch(loader.getId()){
            case 18:
                // swapCursor, unlike changeCursor, does not close the old cursor; the loader
                // releases its own data on reset.
                adapter.swapCursor(null);
                return;
            default: throw new IllegalStateException( "Loader " + loader.getId() + " is not handled by this class" );
        }
    }
}
