/*
 * Shows the device's recent photos and videos in a three-column grid and reports picks and loaded
 * lists through a callback. GalleryLoader builds an Observable that waits 100 ms, queries
 * MediaStore off the main thread, merges and sorts the rows newest first, then delivers one result
 * on the main thread. loadGalleryItems subscribes to it, cancels any load still running, and
 * refills itemList for the adapter. Loading starts from onResume when storage access is already
 * granted, from ensureGalleryLoaded (which may ask for it), from a granted permission result, or
 * from the title's popup menu, which picks images, videos or both.
 */
package ir.velsavan.iptv.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import ir.jallavan.messenger.AndroidUtilities;
import logging.ErrorLogger;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.PresenterFragment;
import ir.velsavan.iptv.helper.RtlGridLayoutManager;
import ir.velsavan.iptv.helper.ScreenUtils;
import ir.velsavan.iptv.model.GalleryResultObject;
import ir.velsavan.iptv.model.MelvavioGalleryObject;
import ir.velsavan.iptv.presenter.abstracts.PresenterItemType;

import adapters.PresenterAdapter;

import app.melvavio.cells.MelvavioGalleryAdapter;

import mainthread.MainScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import localization.StringResources;

import presenter.PresenterItem;
import presenter.PresenterItemClickListener;
import presenter.PresenterItemFactory;

public class StoryGalleryFragment extends PresenterFragment {

	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResultFragment only reacts to
	 * results that carry this value.
	 */
	private static int permissionRequestCode = 1033;
	private static String[] storagePermissions = {
			"android.permission.READ_EXTERNAL_STORAGE"
	};
	private GalleryCallback galleryCallback;

	/**
	 * Owner of the fragment receives the full list after each load and a single object when a grid
	 * cell is tapped.
	 */
	public interface GalleryCallback {
		void onItemSelected(MelvavioGalleryObject galleryObject);
		void onGalleryLoaded(ArrayList<MelvavioGalleryObject> galleryObjects);
	}

	/**
	 * Records whether storage access was granted, so a late permission result does not start a
	 * second load after onResume has already started one.
	 */
	private boolean permissionGranted;
	private TextView titleTextView;

	/**
	 * Returns true only when every permission in storagePermissions is held; with request set, the
	 * missing ones are asked for through the main activity and false is still returned until the
	 * result arrives.
	 */
	public static boolean checkStoragePermission(boolean request) {
		// Below API 23 permissions are granted at install time, so there is nothing to check.
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		Activity activity = ApplicationLoader.mainActivity;
		if (activity == null) {
			return false;
		}
		ArrayList<String> toRequest = new ArrayList<>();
		for (String permission : storagePermissions) {
			// A value of 0 is PackageManager.PERMISSION_GRANTED, so any other value marks the
			// permission as missing.
			if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) != 0) {
				toRequest.add(permission);
			}
		}
		if (toRequest.size() == 0) {
			return true;
		}
		if (request) {
			activity.requestPermissions(toRequest.toArray(new String[toRequest.size()]), permissionRequestCode);
		}
		return false;
	}

	/**
	 * Opens the system details screen for this package so the user can grant storage access by
	 * hand; a failure to start it is only logged.
	 */
	private static void openAppSettings(DialogInterface di, int which) {
		try {
			Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.parse("package:" + ApplicationLoader.applicationContext.getPackageName()));
			ApplicationLoader.mainActivity.startActivity(intent);
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
	}

	public StoryGalleryFragment() {
		customLayout = true;
	}

	private DisposableObserver loadDisposable;
	private void loadGalleryItems(Observable<GalleryResultObject> galleryLoadObservable) {
		// Disposing the earlier subscription stops a slower, older load from overwriting the list
		// after the user picks another filter.
		if (loadDisposable != null) loadDisposable.dispose();
		loadDisposable = galleryLoadObservable.observeOn(MainScheduler.mainThread()).subscribeWith(new DisposableObserver<GalleryResultObject>() {
			@Override
			public void onNext(GalleryResultObject galleryObjectArrayResultObject) {
				progressBar.setVisibility(View.INVISIBLE);
				// The list is cleared even when the result is null, so a failed or empty load
				// leaves an empty grid rather than stale cells.
				itemList.clear();
				if (galleryObjectArrayResultObject != null && galleryObjectArrayResultObject.galleryObjectArray != null) {
					if (galleryCallback != null) {
						galleryCallback.onGalleryLoaded(galleryObjectArrayResultObject.galleryObjectArray);
					}
					itemList.addAll(galleryObjectArrayResultObject.galleryObjectArray);
				}
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onError(Throwable e) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onComplete() {
			}
		});
		// Also held by the shared composite so the subscription is dropped along with the
		// fragment's other subscriptions.
		compositeDisposable.add(loadDisposable);
	}

	/**
	 * Static query helpers with no fragment state, so the Observable can be built apart from any
	 * view.
	 */
	public static class GalleryLoader {
		private static final String[] VIDEO_PROJECTION = new String[] {
				MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION };
		private static final String[] IMAGE_PROJECTION = new String[] {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.ORIENTATION };

		/**
		 * Each call makes its own list that the doOnNext step fills; the flags pick which
		 * MediaStore tables are read.
		 */
		public static Observable<GalleryResultObject> createGalleryObservable(boolean includeImages, boolean includeVideos) {
			final ArrayList<MelvavioGalleryObject> galleryObjectArray = new ArrayList<>();
			// Observable.timer runs on RxJava's computation scheduler by default, so the cursor
			// work below stays off the main thread.
			return Observable.timer(100, TimeUnit.MILLISECONDS)
					.doOnNext(l -> {
						// The per-table row cap is lower when both tables are read, for example
						// 200 images plus 200 videos gives at most 400 cells, against 300 from a
						// single table.
						int limitCount = (includeImages && includeVideos) ? 200 : 300;
						if (includeImages){
							Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							Cursor cursor;
							// From API 26 sort order and limit go in as query arguments; older
							// releases get them appended to the sort-order string instead.
							if (Build.VERSION.SDK_INT >= 26) {
								Bundle queryArgs = new Bundle();
								queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.Media.DATE_ADDED});
								queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
								queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limitCount);
								cursor = ApplicationLoader.applicationContext.getContentResolver().query(uri, IMAGE_PROJECTION, queryArgs, null);
							}else {
								cursor = MediaStore.Images.Media.query(ApplicationLoader.applicationContext.getContentResolver(), uri, IMAGE_PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED +
										" DESC LIMIT " + limitCount);
							}

							if (cursor != null) {
								// Each row is read in its own try block, so a single bad row is
								// skipped without ending the loop.
								for (int i = 0; i < cursor.getCount(); i++) {
									try {
										cursor.moveToPosition(i);
										MelvavioGalleryObject imageObject = buildImageObject(cursor);
										if (imageObject != null) {
											galleryObjectArray.add(imageObject);
										}
									} catch (Exception e) {
									}
								}
								cursor.close();
							}
						}

						if (includeVideos){
							Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
							Cursor cursor;
							if (Build.VERSION.SDK_INT >= 26) {
								Bundle queryArgs = new Bundle();
								queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Video.Media.DATE_ADDED});
								queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
								queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limitCount);
								cursor = ApplicationLoader.applicationContext.getContentResolver().query(uri, VIDEO_PROJECTION, queryArgs, null);
							}else {
								cursor = MediaStore.Images.Media.query(ApplicationLoader.applicationContext.getContentResolver(), uri, VIDEO_PROJECTION, null, null, MediaStore.Video.Media.DATE_ADDED +
										" DESC LIMIT " + limitCount);
							}
							if (cursor != null) {
								for (int i = 0; i < cursor.getCount(); i++) {
									try {
										cursor.moveToPosition(i);
										MelvavioGalleryObject videoObject = buildVideoObject(cursor);
										if (videoObject != null) {
											galleryObjectArray.add(videoObject);
										}
									} catch (Exception e) {
									}
								}
								cursor.close();
							}
						}

						// Images and videos arrive as two separately sorted runs, so the merged
						// list is sorted again to interleave them by date.
						if (galleryObjectArray.size() > 1) {
							Collections.sort(galleryObjectArray, dateAddedComparator);
						}
					})
					.observeOn(MainScheduler.mainThread())
					.flatMap(x -> {
						// Wraps the filled list in one result object, which the subscriber in
						// loadGalleryItems receives through onNext.
						GalleryResultObject galleryObjectArrayResultObject = new GalleryResultObject();
						galleryObjectArrayResultObject.galleryObjectArray = galleryObjectArray;
						return Observable.just(galleryObjectArrayResultObject);
					});
		}

	}
	private static Comparator<MelvavioGalleryObject> dateAddedComparator = new Comparator<MelvavioGalleryObject>() {
		@Override
		public int compare(MelvavioGalleryObject x, MelvavioGalleryObject y) {
			// Arguments are swapped so larger DATE_ADDED values come first: dates 500 and 900 sort
			// as 900, then 500.
			return Long.compare(y.dateAdded, x.dateAdded);
		}
	};
	/**
	 * Turns the current image row into a gallery object, returning null for rows with no file path
	 * so callers can drop them.
	 */
	private static MelvavioGalleryObject buildImageObject(Cursor cursor) {
		int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
		String path = cursor.getString(dataColumn);
		if (path == null || path.length() == 0) {
			return null;
		}
		MelvavioGalleryObject galleryObject = new MelvavioGalleryObject();
		galleryObject.path = cursor.getString(dataColumn);
		galleryObject.dateAdded = cursor.getLong(dateColumn);
		galleryObject.isVideo = false;
		galleryObject.galleryObjectId = cursor.getInt(idColumn);
		return  galleryObject;
	}

	private static MelvavioGalleryObject buildVideoObject(Cursor cursor) {
		int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
		int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
		int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
		int dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);

		String path = cursor.getString(dataColumn);
		if (path == null || path.length() == 0) {
			return null;
		}
		MelvavioGalleryObject galleryObject = new MelvavioGalleryObject();
		galleryObject.path = cursor.getString(dataColumn);
		galleryObject.dateAdded = cursor.getLong(dateColumn);
		galleryObject.isVideo = true;
		galleryObject.galleryObjectId = cursor.getInt(idColumn);
		// The duration is set only when the cursor has that column; getColumnIndex returns -1 when
		// it does not.
		if (durationColumn >= 0) {
			galleryObject.duration = cursor.getLong(durationColumn);
		}

		return  galleryObject;
	}

	MelvavioGalleryAdapter galleryPresenter;

	/**
	 * Shows the filter choices anchored to the given view; a null or empty list shows nothing.
	 */
	private void showPopupMenu(View view, final ArrayList<String> items) {
		ContextThemeWrapper wrapper = new ContextThemeWrapper(ApplicationLoader.mainActivity, app.melvavio.main.R.style.PopupMenu);
		androidx.appcompat.widget.PopupMenu popupMenu = new androidx.appcompat.widget.PopupMenu(wrapper, view);
		if (items != null && items.size() > 0) {
			popupMenu.inflate(app.melvavio.main.R.menu.dynamic_view);
			popupMenu.setGravity(Gravity.CENTER);
			for (String item : items) {
				// Each entry's id and order are its index in the list, which the click handler
				// maps back to a filter; indexOf returns the first match, so duplicate labels
				// would share an id.
				popupMenu.getMenu().add(1, items.indexOf(item), items.indexOf(item), item);
			}
			popupMenu.setOnDismissListener(new androidx.appcompat.widget.PopupMenu.OnDismissListener() {
				@Override
				public void onDismiss(androidx.appcompat.widget.PopupMenu menu) {
					// Restores the fragment's status bar look once the popup closes.
					setLightStatusBar(lightStatusBar);
					updateSystemBars();
				}
			});
			popupMenu.setOnMenuItemClickListener(new androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					int id = item.getItemId();
					if (id >= 0 && id < items.size()) {
						int itemId = item.getItemId();
						String item1 = items.get(itemId);

						titleTextView.setText(item1);

						// Index 0 loads both tables, 1 images only and 2 videos only, matching the
						// order in which init fills the label list.
						if (itemId == 0) {
							loadGalleryItems(GalleryLoader.createGalleryObservable(true, true));
						}else if (itemId == 1) {
							loadGalleryItems(GalleryLoader.createGalleryObservable(true, false));
						}else if (itemId == 2) {
							loadGalleryItems(GalleryLoader.createGalleryObservable(false, true));
						}
					}
					return true;
				}
			});
			popupMenu.show();
		}
	}

	float screenWidth;
	float screenHeight;

	/**
	 * Loads only when the grid is empty, asking for storage permission first if needed; without
	 * permission it waits for the permission result.
	 */
	public void ensureGalleryLoaded() {
		if (itemList.size() == 0) {
			permissionGranted = checkStoragePermission(true);
			if (permissionGranted) {
				loadGalleryItems(GalleryLoader.createGalleryObservable(true, true));
			}
		}
	}

	public void setGalleryCallback(GalleryCallback callback) {
		this.galleryCallback = callback;
	}

	@Override
	public void onRequestPermissionsResultFragment(int requestCode, String permissions[], int[] grantResults) {
		// Only the first result is checked, which matches the single permission this fragment
		// requests.
		if (requestCode == permissionRequestCode && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (!permissionGranted) {
				permissionGranted = true;
				loadGalleryItems(GalleryLoader.createGalleryObservable(true, true));
			}
		}
		else if (requestCode == permissionRequestCode) {
			// On denial a dialog explains the need for storage access and offers a way into the
			// app's settings page.
			ir.jallavan.ui.ActionBar.AlertDialog.Builder builder = new ir.jallavan.ui.ActionBar.AlertDialog.Builder(context);
			builder.setTitle(StringResources.getString(app.melvavio.main.R.string.AppName));
			builder.setMessage(StringResources.formatString(app.melvavio.main.R.string.StoryPermissionStorage, StringResources.getString(app.melvavio.main.R.string.AppNameFarsi)));
			builder.setNegativeButton(StringResources.getString(app.melvavio.main.R.string.PermissionOpenSettings), (di, which) -> { openAppSettings(di, which);});
			builder.setPositiveButton(StringResources.getString(app.melvavio.main.R.string.OK), null);
			builder.show();
		}
	}

	@Override
	public void onResume() {
		if (itemList.size() == 0) {
			// Checks without requesting, so returning to the fragment never raises the permission
			// prompt by itself.
			permissionGranted = checkStoragePermission(false);
			if (permissionGranted) {
				loadGalleryItems(GalleryLoader.createGalleryObservable(true, true));
			}
		}
		super.onResume();
	}

	@Override
	protected void findViews() {
		super.findViews();
		titleTextView = (TextView) findViewById(app.melvavio.main.R.id.textView);
	}

	@Override
	protected void init() {
		super.init();
		toolbarVisible = false;
		if (ScreenUtils.isLightTheme()) {
			lightStatusBar = true;
		}
		fullScreen = true;
		titleTextView.setText("گالری");
		galleryPresenter = new MelvavioGalleryAdapter(context);

		screenWidth = ScreenUtils.getScreenWidth((Activity) context);
		screenHeight = ScreenUtils.getScreenHeight((Activity) context);
		// Each cell gets a third of the screen width minus 2 dp, leaving room for the gaps between
		// three columns.
		galleryPresenter.cellWidth = (int) (screenWidth / 3 - AndroidUtilities.dp(2f));
		galleryPresenter.aspectRatio = screenWidth / screenHeight;

		recyclerView.setBackgroundColor(context.getResources().getColor(app.melvavio.main.R.color.black));
		// pad the right edge with the width left over after fitting whole columns
		float full = ScreenUtils.getScreenWidth((Activity) context);
		// Example at 1080 px wide with 2 dp as 6 px: cellWidth is 354, 3 columns fit, 18 px
		// remain, paddingSize is 12.
		int totalItems = (int) (full / (float) galleryPresenter.cellWidth);
		int width = (int) (full - (float) galleryPresenter.cellWidth * totalItems);
		int paddingSize = width - AndroidUtilities.dp(2f);
		RtlGridLayoutManager gridLayout = new RtlGridLayoutManager(context, 3);

		// Using the same example, right padding is 6 + 12 / 2 = 12 px.
		recyclerView.setPadding(0, 0, AndroidUtilities.dp(2f) + paddingSize / 2, 0);
		recyclerView.setLayoutManager(gridLayout);
		adapter = new PresenterAdapter(context, itemList, new PresenterItemFactory() {
			@Override
			public PresenterItem create(PresenterItemType key) {
				PresenterItem resultItem = null;
				// Only the gallery item type has a presenter; any other type gets null.
				if (key == PresenterItemType.melvavioGallery) {
					resultItem = galleryPresenter;
				}
				return resultItem;

			}
		}, new PresenterItemClickListener() {
			@Override
			public void onItemClick(PresenterItem.BaseViewHolder item) {

				// Only taps on gallery view holders are forwarded, with the bound item cast to a
				// gallery object.
				if (galleryCallback != null && item instanceof MelvavioGalleryAdapter.GalleryViewHolder){
					MelvavioGalleryObject galleryObject = (MelvavioGalleryObject) item.item;
					galleryCallback.onItemSelected(galleryObject);
				}
			}
		}, null);
		recyclerView.setAdapter(adapter);


		// Label order defines the popup indices that the menu click handler maps to filters.
		final ArrayList<String> arrayList = new ArrayList<>();
		arrayList.add("گالری");
		arrayList.add("تصاویر");
		arrayList.add("فیلم ها");
		titleTextView.setOnClickListener(view -> showPopupMenu(titleTextView, arrayList));
		// The spinner stays until the first load either delivers a result or fails.
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public int getLayoutResourceId() {
		return app.melvavio.main.R.layout.story_gallery;
	}

}
