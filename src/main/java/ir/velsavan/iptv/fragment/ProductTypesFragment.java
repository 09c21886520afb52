/*
 * Lets the user edit a post's list of product types as a column of editable text rows, then writes
 * the non-empty rows back to the post object it was given. setupViews builds the adapter, fills
 * one row per existing type and always adds one empty row at the end. Two callbacks keep that
 * trailing empty row in place: one as the user types, one when rows are deleted. The save button
 * and the check button both validate and commit the rows. The close button leaves without writing
 * anything, and every exit goes through the main activity's back press.
 */
package ir.velsavan.iptv.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import app.melvavio.main.R;

import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.helper.ToastHelper;
import ir.velsavan.iptv.model.EditTextItem;
import ir.velsavan.iptv.model.MelvavioPostObject;
import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;

import java.util.ArrayList;
import java.util.List;

import adapters.PresenterAdapter;
import app.melvavio.cells.EditTextAdapter2;
import presenter.ListItem;
import presenter.MediaRemoveListener;
import presenter.PresenterItem;
import presenter.PresenterItemFactory;
import presenter.PresenterRegistry;
import app.toolbar.ToolbarImageButton;
import app.toolbar.ToolbarProgress;
import app.toolbar.ToolbarText;

public class ProductTypesFragment extends PresenterFragment {
    private ToolbarImageButton closeButton;
    private ToolbarProgress loadingView;
    ToolbarText saveButton;
    ToolbarImageButton checkButton;
    /**
     * The caller's object, edited in place: its post.product_types seeds the rows and is replaced
     * on save, and isProductTypesChange tells the caller whether a save happened.
     */
    MelvavioPostObject postObject;

    public ProductTypesFragment(MelvavioPostObject postObject) {
        super();
        this.postObject = postObject;
    }

    // Removes the trailing empty rows and appends a single focused empty row.
    public void addNewEditItem() {
        // Any exception is swallowed, so a failure can leave the list partly trimmed with no
        // notice.
        try {
            for (int i = items.size() - 1; i >= 0; i--) {
                ListItem item = items.get(i);
                // Rows of other types are stepped over rather than ending the scan, so trimming
                // continues past them toward the first non-empty text row.
                if (item.getPresenterType() == PresenterItemType.simpleEditText) {
                    if (((EditTextItem) item).text.isEmpty()) {
                        items.remove(item);
                    } else {
                        break;
                    }
                }
            }
            // For rows ["a", "", ""], both empty rows are dropped and one new row is appended,
            // giving ["a", ""] with the new row focused.
            EditTextItem editTextItem = new EditTextItem("", "ویژگی جدید");
            // Requesting focus moves the caret into the new row so typing can continue there.
            editTextItem.isRequestFocus = true;
            items.add(editTextItem);

            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        progressBar.setVisibility(View.INVISIBLE);
        setupToolbar();
        setupList();

        MediaRemoveListener onRemoveCallback = new MediaRemoveListener() {
            @Override
            public void onRemove(PresenterItem.BaseViewHolder viewHolder) {
                int adapterPosition = viewHolder.getAdapterPosition();
                // The upper bound keeps the last row from being deleted. With 3 rows, positions 0
                // and 1 can be removed but 2 cannot, and a negative position from a detached
                // holder is ignored.
                if (adapterPosition < items.size() - 1 && adapterPosition >= 0) {
                    items.remove(adapterPosition);
                    adapter.notifyItemRemoved(adapterPosition);
                }
            }
        };
        // Keeps exactly one empty row at the end of the list while the user types.
        MediaRemoveListener onTextChangeCallback = new MediaRemoveListener() {
            @Override
            public void onRemove(PresenterItem.BaseViewHolder viewHolder) {
                if (viewHolder instanceof EditTextAdapter2.EditTextHolder) {
                    // Typing into the last row turns it into real content, so a fresh empty row is
                    // appended after it.
                    if (viewHolder.item == items.get(items.size() - 1)) {
                        if (!((EditTextAdapter2.EditTextHolder) viewHolder).editText.getText().toString().isEmpty()) {
                            EditTextItem editTextItem1 = new EditTextItem("", "ویژگی جدید");
                            items.add(editTextItem1);
                            adapter.notifyItemInserted(items.size() - 1);
                        }
                    } else if (items.size() > 1 && viewHolder.item == items.get(items.size() - 2)) {
                        if (((EditTextAdapter2.EditTextHolder) viewHolder).editText.getText().toString().isEmpty()) {
                            items.remove(items.size() - 1);
                            addNewEditItem();
                        }
                    }
                }
            }
        };

        // Text rows get an EditTextAdapter2 wired to both callbacks; every other item type falls
        // back to the shared registry.
        PresenterItemFactory viewFactoryFixTextItem = new PresenterItemFactory() {
            @Override
            public PresenterItem create(PresenterItemType type) {
                if (type == PresenterItemType.simpleEditText) {
                    return new EditTextAdapter2(context, onTextChangeCallback, onRemoveCallback);
                }
                return PresenterRegistry.getInstance(context).create(type);
            }
        };

        PresenterAdapter presenterAdapter = new PresenterAdapter(context, items, viewFactoryFixTextItem, null, null);
        adapter = presenterAdapter;
        // Load-more is turned off because the whole list is local and has no further pages.
        presenterAdapter.loadMoreEnabled = false;
        presenterAdapter.showLoadMore = false;
        recyclerView.setAdapter(presenterAdapter);
        // A null product_types array yields only the single empty row added below.
        if (postObject.post.product_types != null) {
            for (String type : postObject.post.product_types) {
                EditTextItem editTextItem = new EditTextItem(type, "ویژگی جدید");
                items.add(editTextItem);
            }
        }
        // This trailing empty row is the invariant the callbacks and saveProductTypes rely on:
        // only the last row may be empty.
        EditTextItem editTextItem = new EditTextItem("", "ویژگی جدید");
        items.add(editTextItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    private void setupToolbar() {
        toolbar.reset();
        toolbar.layout.setBackgroundColor(context.getResources().getColor(R.color.grey_100));

        saveButton = new ToolbarText();
        saveButton.createTitleWithColor((Activity) context, "ذخیره", R.color.grey_700);
        saveButton.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProductTypes();
            }
        });

        loadingView = new ToolbarProgress();
        loadingView.createProgressBar((Activity) context);
        // The progress view starts hidden.
        loadingView.view.setVisibility(View.GONE);

        checkButton = new ToolbarImageButton();
        checkButton.createButton((Activity) context, R.drawable.ic_check_grey);
        checkButton.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProductTypes();
            }
        });

        closeButton = new ToolbarImageButton();
        closeButton.createButton((Activity) context, R.drawable.ic_close_grey_700);
        closeButton.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing discards the edits: product_types is left untouched and the flag tells
                // the caller nothing changed.
                postObject.isProductTypesChange = false;
                if (ApplicationLoader.mainActivity != null) {
                    ApplicationLoader.mainActivity.onBackPressed();
                }
            }
        });

        toolbar.addRightView(checkButton.view);
        toolbar.addRightView(loadingView.view);
        toolbar.addRightView(saveButton.view);
        toolbar.addLeftView(closeButton.view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.content_product_types;
    }

    private void saveProductTypes() {
        List<ListItem> list = items;
        boolean gotoInput = false;

        // Only the last row may be left empty.
        for (ListItem item : list) {
            if (item.getPresenterType() == PresenterItemType.simpleEditText) {
                EditTextItem item1 = ((EditTextItem) item);
                if (item1.text.isEmpty()) {
                    if (items.indexOf(item) != items.size() - 1) {
                        gotoInput = true;
                        break;
                    }
                }
            }
        }

        if (gotoInput) {
            ToastHelper.show(context, "لطفا ردیف های خالی را پر کنید");
        } else {
            ArrayList<String> productTypes = new ArrayList<>();
            // Empty rows are skipped, so ["a", "b", ""] is saved as ["a", "b"].
            for (ListItem item : items) {
                if (item.getPresenterType() == PresenterItemType.simpleEditText) {
                    EditTextItem item1 = ((EditTextItem) item);
                    if (item1.text.isEmpty()) {
                        continue;
                    }
                    productTypes.add(item1.text);
                }
            }
            try {
                // The array is pre-sized so toArray fills it directly instead of allocating
                // another one.
                postObject.post.product_types = new String[productTypes.size()];
                postObject.post.product_types = productTypes.toArray(postObject.post.product_types);
                postObject.isProductTypesChange = true;
            } catch (Exception exception) {
                // If the write fails, the flag reports no change, but the screen is still closed
                // below.
                postObject.isProductTypesChange = false;
            }
            if (ApplicationLoader.mainActivity != null) {
                ApplicationLoader.mainActivity.onBackPressed();
            }
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
    }
}
