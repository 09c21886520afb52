/*
 * Screen that lets the user choose who may reply to their stories from three radio rows, then
 * sends that choice to the server when the done item is tapped. createView builds the action bar,
 * the done item with a progress check laid over it, and the list. It then calls applySettings to
 * turn the stored setting into an option code and resetRows to lay out the rows. Taps go through
 * onOptionSelected, which records the old and new codes and a pending change that the adapter
 * reads when binding. The done item calls saveSettings, which swaps the icon for the progress
 * check, posts the change and closes the screen on a reply.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.melvavio.main.R;

import cells.TextCell;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.NotificationCenter;
import cells.TextInfoPrivacyCell;
import ir.jallavan.rghapp.HeaderCell;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.BaseRecyclerView;
import ir.jallavan.rghapp.components.CheckProgressView;
import ir.jallavan.rghapp.components.HorizontalLayoutManager;
import ir.jallavan.rghapp.components.RecyclerView2;
import ir.jallavan.ui.ActionBar.ActionBar;
import ir.jallavan.ui.ActionBar.ActionBarHost;
import ir.jallavan.ui.ActionBar.ActionBarMenuItem;
import ir.jallavan.ui.Components.LayoutHelper;
import ir.velsavan.iptv.helper.AppMelvavioPreferences;
import ir.velsavan.iptv.model.FragmentType;
import ir.velsavan.iptv.model.InstaProfileSettingObject;
import ir.velsavan.iptv.model.MessangerOutput;
import ir.velsavan.iptv.model.SetStorySettingInput;
import ir.velsavan.iptv.model.StorySettingOutput;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import io.reactivex.observers.DisposableObserver;

import io.reactivex.disposables.Disposable;

import localization.StringResources;

public class StoryReplySettingsFragment extends ActionBarHost implements NotificationCenter.NotificationCenterDelegate {
  private RecyclerView2 recyclerView;
  private OptionsAdapter optionsAdapter;
  /**
   * -1 means no earlier choice, so no radio row matches it and none is unchecked when the list
   * first binds.
   */
  private int previousOption = -1;
  /**
   * Uses the codes listed above applySettings and starts at 0, which is all followers.
   */
  private int selectedOption;
  private boolean changed;
  /**
   * Only mode 0, story replies, sets a title, a stored value, a pending change or the header text.
   */
  private int mode;
  private int headerRow;
  private int rowCount;
  private int followBackRow;
  private int allFollowersRow;
  private int offRow;

  private InstaProfileSettingObject settings;

  private ActionBarMenuItem doneItem;
  private CheckProgressView checkView;
  private AnimatorSet toggleAnimator;
  private String profileId;
  private Disposable disposable;
  private boolean saving;
  /**
   * Keyed by the name of the updated-parameter enum constant, with the enum value to send; it
   * stays null until the user picks a different option.
   */
  private Map<String, Object> pendingChanges;


  public StoryReplySettingsFragment(int mode, InstaProfileSettingObject settings, String profileId) {
    this.mode = mode;
    this.settings = settings;
    fragmentType = FragmentType.Messenger;
    this.profileId = profileId;
    this.fragmentName = "PrivacyControlActivity";
  }


  // Option codes: 0 = all followers, 1 = off, 2 = followers followed back
  private void applySettings() {
    // When the stored value matches none of the three enum constants, selectedOption keeps its
    // earlier value, which is 0 on first use.
    if (settings == null) return;
    if (mode == 0) {
      if (settings.story_allow_reply == SetStorySettingInput.StoryAllowReplyEnum.AllFollowers) {
        this.selectedOption = 0;
      } else if (settings.story_allow_reply == SetStorySettingInput.StoryAllowReplyEnum.Off) {
        this.selectedOption = 1;
      } else if (settings.story_allow_reply == SetStorySettingInput.StoryAllowReplyEnum.FollowersFollowBack) {
        this.selectedOption = 2;
      }
    }

  }

  private void saveSettings() {
    // The loading animation starts before the checks below, so it is already running when a call
    // returns early without a request.
    animateLoading(true);
    if (disposable != null) {
      disposable.dispose();
    }
    // Only the story_allow_reply entry is read; any other key in the map is ignored.
    if (pendingChanges == null || pendingChanges.isEmpty()) return;
    SetStorySettingInput setStorySettingInput = new SetStorySettingInput();
    setStorySettingInput.profile_id = profileId;
    // The cast relies on onOptionSelected having stored a StoryAllowReplyEnum under this key.
    setStorySettingInput.story_allow_reply = (SetStorySettingInput.StoryAllowReplyEnum) pendingChanges.get(InstaProfileSettingObject.UpdatedParameterEnum.story_allow_reply.name());
    if (setStorySettingInput.story_allow_reply == null) return;
    setStorySettingInput.updated_parameters = new HashSet<>();
    setStorySettingInput.updated_parameters.add(InstaProfileSettingObject.UpdatedParameterEnum.story_allow_reply);
    // The subscription is added to compositeDisposable, so it is tied to the fragment's shared
    // disposables rather than to the disposable field.
    compositeDisposable.add(getApi().setStorySetting(setStorySettingInput).subscribeWith(new DisposableObserver<MessangerOutput<StorySettingOutput>>() {
      @Override
      public void onNext(MessangerOutput<StorySettingOutput> messangerOutput) {
        animateLoading(false);
        // The returned profile setting replaces the local copy and is stored in the per-account
        // preferences, but only when the reply carries one. The screen closes either way.
        if (messangerOutput.data != null) {
          if (messangerOutput.data.profile_setting != null) {
            settings = messangerOutput.data.profile_setting;
            AppMelvavioPreferences.getInstance(currentAccount).setProfileSetting(settings);
          }
        }
        finishFragment();
      }

      @Override
      public void onError(Throwable e) {
        // A failed request restores the done icon and clears saving; the screen stays open.
        saving = false;
        animateLoading(false);
      }

      @Override
      public void onComplete() {

      }
    }));
  }


  /**
   * Example: with all followers selected (code 0), tapping offRow (position 3) gives newOption 1,
   * so previousOption becomes 0 and pendingChanges maps story_allow_reply to Off.
   */
  private void onOptionSelected(View view, int position) {
    int newOption;
    if (position == offRow || position == allFollowersRow || position == followBackRow) {
      // Starting from the current code means a row that matches none of the branches below counts
      // as no change and returns early.
      newOption = this.selectedOption;
      if (position == offRow) {
        newOption = 1;
      } else if (position == allFollowersRow) {
        newOption = 0;
      } else if (position == followBackRow) {
        newOption = 2;
      }
      if (newOption == this.selectedOption) {
        return;
      }

      changed = true;
      previousOption = this.selectedOption;
      this.selectedOption = newOption;
      String key = null;
      Object settingValue = null;

      if (mode == 0) {
        key = InstaProfileSettingObject.UpdatedParameterEnum.story_allow_reply.name();
        if (this.selectedOption == 0) settingValue = SetStorySettingInput.StoryAllowReplyEnum.AllFollowers;
        else if (this.selectedOption == 1) settingValue = SetStorySettingInput.StoryAllowReplyEnum.Off;
        else if (this.selectedOption == 2) settingValue = SetStorySettingInput.StoryAllowReplyEnum.FollowersFollowBack;
      }
      if (key != null && settingValue != null) {
        if (pendingChanges == null) {
          pendingChanges = new HashMap<>();
        }
        pendingChanges.put(key, settingValue);
      }
      // Rebinds every row so the adapter can uncheck the previous option and check the new one.
      resetRows();
    }
  }

  /**
   * Cross-fades the done icon and the progress check over 150ms. show=true shrinks and fades the
   * icon while it grows in the check, and show=false does the reverse.
   */
  private void animateLoading(final boolean show) {
    if (doneItem == null) {
      return;
    }
    // Cancelling the running animator first means a quick show and hide cannot leave both
    // animations fighting over the same views.
    if (toggleAnimator != null) {
      toggleAnimator.cancel();
    }
    toggleAnimator = new AnimatorSet();
    if (show) {
      checkView.setVisibility(View.VISIBLE);
      // The done item is disabled while the check is shown, so it cannot be tapped again during a
      // save.
      doneItem.setEnabled(false);
      toggleAnimator.playTogether(ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleX", 0.1f), ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleY", 0.1f), ObjectAnimator.ofFloat(doneItem.getImageView(), "alpha", 0.0f), ObjectAnimator.ofFloat(checkView, "scaleX", 1.0f), ObjectAnimator.ofFloat(checkView, "scaleY", 1.0f), ObjectAnimator.ofFloat(checkView, "alpha", 1.0f));
    } else {
      doneItem.getImageView().setVisibility(View.VISIBLE);
      doneItem.setEnabled(true);
      toggleAnimator.playTogether(ObjectAnimator.ofFloat(checkView, "scaleX", 0.1f), ObjectAnimator.ofFloat(checkView, "scaleY", 0.1f), ObjectAnimator.ofFloat(checkView, "alpha", 0.0f), ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleX", 1.0f), ObjectAnimator.ofFloat(doneItem.getImageView(), "scaleY", 1.0f), ObjectAnimator.ofFloat(doneItem.getImageView(), "alpha", 1.0f));
    }
    toggleAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationCancel(Animator animation) {
        if (toggleAnimator != null && toggleAnimator.equals(animation)) {
          toggleAnimator = null;
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Hides the faded-out view only if this animator is still the current one. A later call
        // replaces toggleAnimator, so a stale end callback does nothing.
        if (toggleAnimator != null && toggleAnimator.equals(animation)) {
          if (!show) {
            checkView.setVisibility(View.INVISIBLE);
          } else {
            doneItem.getImageView().setVisibility(View.INVISIBLE);
          }
        }
      }
    });
    toggleAnimator.setDuration(150);
    toggleAnimator.start();
  }

  /**
   * Always builds four rows: header 0, all followers 1, follow back 2, off 3, giving a rowCount of
   * 4.
   */
  private void resetRows() {
    rowCount = 0;
    headerRow = rowCount++;
    allFollowersRow = rowCount++;
    followBackRow = rowCount++;
    offRow = rowCount++;
    if (optionsAdapter != null) {
      optionsAdapter.notifyDataSetChanged();
    }
  }


  @Override
  public boolean onBackPressed() {
    // Returning true after super reports the back press as handled.
    super.onBackPressed();
    resetRows();
    return true;
  }


  @Override
  public void didReceivedNotification(int id, int account, Object... args) {
  }


  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onFragmentDestroy() {
    super.onFragmentDestroy();
    // Clears the change markers so no leftover previous option or animation flag carries into a
    // later bind.
    previousOption = -1;
    changed = false;
  }


  @Override
  public View createView(Context context) {

    actionBar.setBackButtonImage(R.drawable.arrow_back_grey);
    actionBar.setAllowOverlayTitle(true);
    {
      if (mode == 0) {
        actionBar.setTitle(StringResources.getString(R.string.storyAllowReply));
      }
    }
    actionBar.getTitleTextView().setPadding(0, 0, 0, 0);

    actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
      @Override
      public void onItemClick(int id) {
        // -1 is the back button's id and 1 is the done item created below with the same id.
        if (id == -1) {
          finishFragment();
        } else if (id == 1) {
          if (getParentActivity() == null) {
            return;
          }
          // The saving flag blocks a second request while one is in flight; the error callback
          // clears it.
          if (saving) return;
          // With no option changed there is nothing to send, so the screen just closes.
          if (pendingChanges == null) {
            finishFragment();
            return;
          }
          saving = true;
          saveSettings();
        }
      }
    });


    doneItem = actionBar.createMenu().addItemWithWidth(1, R.drawable.ic_done, AndroidUtilities.dp(56));
    doneItem.setVisibility(View.VISIBLE);
    // The progress check fills the done item and starts invisible; animateLoading switches between
    // it and the icon.
    checkView = new CheckProgressView(context, 1);
    doneItem.addView(checkView, LayoutHelper.createFrame(-1, -1));
    checkView.setVisibility(View.INVISIBLE);


    optionsAdapter = new OptionsAdapter(context);

    fragmentView = new FrameLayout(context);
    FrameLayout frameLayout = (FrameLayout) fragmentView;
    frameLayout.setBackgroundColor(ThemeUtils.getColor("windowBackgroundGray"));

    recyclerView = new RecyclerView2(context);
    recyclerView.setLayoutManager(new HorizontalLayoutManager(context, 1, false));
    recyclerView.setVerticalScrollBarEnabled(false);
    frameLayout.addView(recyclerView, LayoutHelper.createFrame(-1, -1));
    recyclerView.setAdapter(optionsAdapter);
    recyclerView.setOnItemClickListener((view, position) -> {
      onOptionSelected(view, position);
    });

    // applySettings must run before resetRows, because resetRows triggers the first bind and the
    // adapter reads selectedOption to decide which row is checked.
    applySettings();
    resetRows();

    return fragmentView;
  }


  private class OptionsAdapter extends RecyclerView2.SelectionAdapter {

    private Context context;

    public OptionsAdapter(Context context) {
      this.context = context;
    }

    @Override
    public int getItemCount() {
      // Stays 0 until resetRows runs, so the list is empty before that.
      return rowCount;
    }

    @Override
    public boolean isEnabled(BaseRecyclerView.ViewHolder holder) {
      int i = holder.getAdapterPosition();
      return i == offRow || i == allFollowersRow || i == followBackRow;
    }

    @Override
    public BaseRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view;
      switch (viewType) {
        case 0:
          view = new HeaderCell(context);
          view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
          break;
        case 1:
          view = new TextCell(context);
          break;
        case 2:
          view = new TextInfoPrivacyCell(context);
          view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
          break;
        case 3:
        default: {
          // Type 3 and any unknown type both build a RadioCell.
          view = new RadioCell(context);
          view.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"));
        }
        break;
      }
      return new RecyclerView2.Holder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerView.ViewHolder holder, int position) {
      switch (holder.getItemViewType()) {
        case 0: {
          HeaderCell headerCell = (HeaderCell) holder.itemView;
        }
        break;
        case 1: {
          TextCell textCell = (TextCell) holder.itemView;
          textCell.setText("");
        }
        break;
        case 2: {
          TextInfoPrivacyCell privacySectionCell = (TextInfoPrivacyCell) holder.itemView;
          // Type 2 is only used for the header row, so the info text is set only there and only in
          // mode 0.
          if (position == headerRow) {
            if (mode == 0) {
              privacySectionCell.setText(StringResources.getString(R.string.storyAllowReplyInfo));
            }
          }
        }
        break;
        case 3: {
          RadioCell radioOptionCell = (RadioCell) holder.itemView;
          int option = 0;
          if (position == allFollowersRow) {
            option = 0;
            radioOptionCell.setText("همه", previousOption == 0, true);
          } else if (position == followBackRow) {
            option = 2;
            radioOptionCell.setText(StringResources.getString(R.string.followBack), previousOption == 2, offRow != -1);
          } else if (position == offRow) {
            option = 1;
            radioOptionCell.setText("هیچ کس", previousOption == 1, false);
          }

          // The previous option is unchecked and the selected one checked, animated only after a
          // change. For example, after moving from all followers to off, row 1 is unchecked and
          // row 3 is checked. Rows that match neither code get no setChecked call.
          if (previousOption == option) {
            radioOptionCell.setChecked(false, changed);
          } else if (selectedOption == option) {
            radioOptionCell.setChecked(true, changed);
          }
        }

      }
    }

    @Override
    public int getItemViewType(int i) {
      // Header uses TextInfoPrivacyCell (type 2), options use RadioCell (type 3). Type 0 is returned
      // only for positions outside the four rows.
      if (i == headerRow) {
        return 2;
      } else if (i == followBackRow ||
        i == allFollowersRow ||
        i == offRow) {
        return 3;
      } else {
        return 0;
      }
    }
  }
}
