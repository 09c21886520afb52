/*
 * Draws a fixed-height list row for either a chat or a user: an avatar image, a title, an optional
 * subtitle, a bottom divider and optional badges. layoutText turns the current data into
 * StaticLayouts and x/y offsets using the measured width and the RTL flag. onLayout calls it when
 * the bounds change, and updateAvatar calls it directly once the view has a size. onDraw only
 * reads the fields layoutText left behind, and draws nothing while neither user nor chat is set.
 * The avatar's image holder follows the view's window attach and detach.
 */
package ir.velsavan.iptv.fragment.messanger;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ImageHolderView;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.components.ProfileInfoHolder;
import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.messenger.UserObject2;

import localization.StringResources;

/**
 * Custom view that draws a chat/user row: avatar, title, subtitle and badges.
 */
public class ChatCell extends basecells.BaseCellView {

  /**
   * Bounds of the rounded background behind badgeLayout; onDraw updates it with set on each frame
   * that draws the count badge.
   */
  private RectF badgeRect;

  /**
   * Draws the avatar at the coordinates layoutText gives it; attach and detach are forwarded to
   * it.
   */
  private ImageHolderView imageHolder = new ImageHolderView(this);
  private StaticLayout titleLayout;
  /**
   * Horizontal offsets passed to canvas.translate for the title and subtitle; they can be negative
   * after LTR realignment.
   */
  private int textX;
  public boolean showDivider;
  private UserObject2 user;
  private ChatAbsObject chat;
  /**
   * When non-null, these override the chat or user name and the empty subtitle; a non-null
   * subtitleText also turns on the subtitle for a chat.
   */
  private CharSequence titleText;
  private CharSequence subtitleText;
  private StaticLayout subtitleLayout;
  private int subtitleX;
  private int titleWidth;
  /**
   * Subtracted from both text widths in layoutText; in RTL it is also added to both x offsets,
   * which moves the gap to the left side.
   */
  private int paddingRight;
  /**
   * 13dp when a subtitle is shown, 25dp otherwise, so a lone title sits lower in the 72dp row.
   */
  private int titleTop;
  private ProfileInfoHolder avatarLoader = new ProfileInfoHolder();

  /**
   * Cleared at the start of every layoutText; onDraw draws at most one of the four icon badges.
   */
  private boolean showBadge;
  private boolean showBadgeOne;
  private boolean showBadgeTwo;
  private boolean showBadgeThree;
  private boolean showBadgeFour;
  private StaticLayout badgeLayout;
  private boolean hideSubtitle;
  private int iconX;
  /**
   * Position for the badge drawables; layoutText can move iconY up by 12dp.
   */
  private int iconY;
  private int badgeWidth;
  private int badgeX;
  private int badgeY;
  /**
   * When false, layoutText drops badgeLayout, so the count pill is not drawn.
   */
  private boolean keepBadge;

  /**
   * Builds the title and subtitle layouts and their x positions from the measured width, so it
   * must run after measurement. textX and subtitleX start from zero on each call and are then
   * shifted by adding to those values.
   */
  public void layoutText() {
    // Reset first so repeated calls do not stack the RTL and LTR shifts below.
    textX = 0;
    subtitleX = 0;

    showBadgeTwo = false;
    showBadgeOne = false;
    showBadgeThree = false;
    showBadge = false;
    showBadgeFour = false;

    CharSequence nameString;
    // Name order: explicit titleText, then chat title, then user name; newlines become spaces so a
    // multi-line name reads as one line.
    if (titleText != null) {
      nameString = titleText;
    } else {
      String name = "";
      if (chat != null) {
        name = chat.getTitle();
      } else if (user != null) {
        name = user.getName();
      }
      name = name.replace('\n', ' ');

      nameString = name;
    }
    // An empty name falls back to the user's phone number if there is one, otherwise to the
    // localized hidden-name string.
    if (nameString.length() == 0) {
      if (user != null && user.phone != null && user.phone.length() != 0) {
        nameString = user.phone;
      } else {
        nameString = StringResources.getString(R.string.HiddenName);
      }
    }
    TextPaint currentNamePaint = ThemeUtils.nameTextPaint;

    CharSequence messageString = "";

    if (subtitleText != null) {
      messageString = subtitleText;
    } else {
      messageString = "";
    }

    int messageWidth;
    // Example at density 2 with a 720 px width and textX 0: 720 - 0 - 28 = 692 px for the subtitle
    // in LTR.
    if (!StringResources.isRTL) {
      messageWidth = getMeasuredWidth() - this.textX - AndroidUtilities.dp(14);
    } else {
      messageWidth = getMeasuredWidth() - this.textX - AndroidUtilities.dp(AndroidUtilities.leftInset);
    }

    titleWidth = messageWidth;

    // Room for at most one icon badge is reserved: a 6dp gap plus the intrinsic width of the first
    // flag set, in this order.
    if (showBadgeOne) {
      titleWidth -= AndroidUtilities.dp(6) + ThemeUtils.badgeOneDrawable.getIntrinsicWidth();
    } else if (showBadgeTwo) {
      titleWidth -= AndroidUtilities.dp(6) + ThemeUtils.badgeTwoDrawable.getIntrinsicWidth();
    } else if (showBadgeThree) {
      titleWidth -= AndroidUtilities.dp(6) + ThemeUtils.badgeThreeDrawable.getIntrinsicWidth();
    } else if (showBadgeFour) {
      titleWidth -= AndroidUtilities.dp(6) + ThemeUtils.badgeFourDrawable.getIntrinsicWidth();
    }

    titleWidth -= paddingRight;
    messageWidth -= paddingRight;

    if (!keepBadge) badgeLayout = null;

    // No ellipsizing is applied here, unlike the subtitle, so a name wider than titleWidth wraps
    // onto further lines.
    titleLayout =
        new StaticLayout(
            nameString,
            currentNamePaint,
            titleWidth,
            Layout.Alignment.ALIGN_NORMAL,
            1.0f,
            0.0f,
            false);

    // Users always get a subtitle block, and chats only when subtitleText is set; a chat without
    // one keeps the title at 25dp.
    if (this.chat == null || this.subtitleText != null) {
      if (!StringResources.isRTL) {
        subtitleX = AndroidUtilities.dp(AndroidUtilities.leftInset);
      } else {
        subtitleX = AndroidUtilities.dp(11);
      }

      TextPaint subtitlePaint = ThemeUtils.subtitleTextPaint;
      if (hideSubtitle) {
        subtitleLayout = null;
        titleTop = AndroidUtilities.dp(25);
      } else {
        CharSequence ss2 = messageString;
        // The text is cut 12dp shorter than the layout width, so the ellipsis has margin; at
        // density 2 a 692 px layout holds 668 px of text.
        ss2 =
            TextUtils.ellipsize(
                ss2,
                subtitlePaint,
                messageWidth - AndroidUtilities.dp(12),
                TextUtils.TruncateAt.END);
        subtitleLayout =
            new StaticLayout(
                ss2,
                subtitlePaint,
                messageWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                0.0f,
                false);

        titleTop = AndroidUtilities.dp(13);
        if (this.subtitleText != null && this.chat != null) {
          // The subtraction applies to whatever iconY already holds, so the icon moves up 12dp
          // from its previous value on each call through this branch.
          iconY -= AndroidUtilities.dp(12);
        }
      }
    } else {
      subtitleLayout = null;
      titleTop = AndroidUtilities.dp(25);
    }

    int imageLeft;
    if (!StringResources.isRTL) {
      // The avatar is a 52dp square at y = 10dp. In LTR it sits 9dp from the left (13dp on
      // tablets); in RTL it starts at width - 61dp (65dp), so it sits 9dp (13dp) from the right
      // edge.
      imageLeft = AndroidUtilities.dp(!AndroidUtilities.isTablet() ? 9 : 13);
    } else {
      imageLeft = getMeasuredWidth() - AndroidUtilities.dp(!AndroidUtilities.isTablet() ? 61 : 65);
    }
    imageHolder.setImageCoords(imageLeft, AndroidUtilities.dp(10), AndroidUtilities.dp(52), AndroidUtilities.dp(52));

    // ALIGN_NORMAL lays text out by its own direction. In RTL, a line that starts at 0 is shifted
    // right by its unused width. Example: titleWidth 600 and a line width of 420.3 give ceil 421,
    // so textX grows by 179 and the text ends at the right edge.
    if (StringResources.isRTL) {
      if (titleLayout.getLineCount() > 0) {
        if (titleLayout.getLineLeft(0) == 0) {
          double w = Math.ceil(titleLayout.getLineWidth(0));
          if (w < titleWidth) {
            textX += w = titleWidth - w;
          }
        }
      }
      if (subtitleLayout != null && subtitleLayout.getLineCount() > 0) {
        if (subtitleLayout.getLineLeft(0) == 0) {
          double w = Math.ceil(subtitleLayout.getLineWidth(0));
          if (w < messageWidth) {
            subtitleX += w = messageWidth - w;
          }
        }
      }
    } else {
      // In LTR, a line whose right edge touches the layout width was laid out right-to-left;
      // shifting it left by the unused width (600 - 421 = 179) moves it from [179,600] to [0,421].
      if (titleLayout.getLineCount() > 0) {
        if (titleLayout.getLineRight(0) == titleWidth) {
          double w = Math.ceil(titleLayout.getLineWidth(0));
          if (w < titleWidth) {
            textX -= w = titleWidth - w;
          }
        }
      }
      if (subtitleLayout != null && subtitleLayout.getLineCount() > 0) {
        if (subtitleLayout.getLineRight(0) == messageWidth) {
          double w = Math.ceil(subtitleLayout.getLineWidth(0));
          if (w < messageWidth) {
            subtitleX -= w = messageWidth - w;
          }
        }
      }
    }

    // RTL moves the right padding gap to the left by pushing both texts right.
    if (StringResources.isRTL) {
      textX += paddingRight;
      subtitleX += paddingRight;
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    imageHolder.onAttached();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    imageHolder.onDetached();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // An unbound cell draws nothing, not even its divider.
    if (user == null && chat == null) {
      return;
    }

    // The divider runs along the last pixel row and leaves out the avatar side: the left inset in
    // LTR and the same width on the right in RTL.
    if (showDivider) {
      if (StringResources.isRTL) {
        canvas.drawLine(
            0.0F,
            getMeasuredHeight() - 1,
            getMeasuredWidth() - AndroidUtilities.dp(AndroidUtilities.leftInset),
            getMeasuredHeight() - 1,
            ThemeUtils.dividerPaint);
      } else {
        canvas.drawLine(
            AndroidUtilities.dp(AndroidUtilities.leftInset),
            getMeasuredHeight() - 1,
            getMeasuredWidth(),
            getMeasuredHeight() - 1,
            ThemeUtils.dividerPaint);
      }
    }

    // The order checked here is one, three, two, four; layoutText reserves width in the order one,
    // two, three, four.
    if (showBadgeOne) {
      basecells.BaseCellView.setDrawableBounds(ThemeUtils.badgeOneDrawable, iconX, iconY);
      ThemeUtils.badgeOneDrawable.draw(canvas);
    } else if (showBadgeThree) {
      basecells.BaseCellView.setDrawableBounds(ThemeUtils.badgeThreeDrawable, iconX, iconY);
      ThemeUtils.badgeThreeDrawable.draw(canvas);
    } else if (showBadgeTwo) {
      basecells.BaseCellView.setDrawableBounds(ThemeUtils.badgeTwoDrawable, iconX, iconY);
      ThemeUtils.badgeTwoDrawable.draw(canvas);
    } else if (showBadgeFour) {
      basecells.BaseCellView.setDrawableBounds(ThemeUtils.badgeFourDrawable, iconX, iconY);
      ThemeUtils.badgeFourDrawable.draw(canvas);
    }

    // draw Title
    if (titleLayout != null) {
      canvas.save();
      canvas.translate(textX, titleTop);
      titleLayout.draw(canvas);
      canvas.restore();

      // The name badge goes 6dp past the end of the title's first line: to its right in LTR, to
      // its left in RTL.
      if (showBadge) {
        int x;
        if (StringResources.isRTL) {
          if (titleLayout.getLineLeft(0) == 0) {
            x = textX - AndroidUtilities.dp(6) - ThemeUtils.nameBadgeDrawable.getIntrinsicWidth();
          } else {
            // Here the line is right-aligned inside titleWidth, so it starts at textX + titleWidth
            // - ceil(width).
            float w = titleLayout.getLineWidth(0);
            double left = (textX + titleWidth) - Math.ceil(w);
            x = (int) (left - (AndroidUtilities.dp(6) + ThemeUtils.nameBadgeDrawable.getIntrinsicWidth()));
          }
        } else {
          x = (int) (textX + titleLayout.getLineRight(0) + AndroidUtilities.dp(6));
        }
        basecells.BaseCellView.setDrawableBounds(ThemeUtils.nameBadgeDrawable, x, iconY);
        basecells.BaseCellView.setDrawableBounds(ThemeUtils.nameBadgeOverlayDrawable, x, iconY);
        ThemeUtils.nameBadgeDrawable.draw(canvas);
        ThemeUtils.nameBadgeOverlayDrawable.draw(canvas);
      }
    }

    if (subtitleLayout != null) {
      canvas.save();
      canvas.translate(subtitleX, AndroidUtilities.dp(40));
      subtitleLayout.draw(canvas);
      canvas.restore();
    }

    if (badgeLayout != null) {
      // The pill spans 5.5dp either side of the text, is 23dp tall and has an 11.5dp radius, so
      // its ends are fully round. Example at density 2 with badgeWidth 20: x = badgeX - 11, and
      // the pill is 42 px wide and 46 px tall.
      int x = badgeX - AndroidUtilities.dp(11 / 2f);
      badgeRect.set(
          x,
          badgeY,
          x + badgeWidth + AndroidUtilities.dp(11),
          badgeY + AndroidUtilities.dp(23));
      canvas.drawRoundRect(
          badgeRect,
          11.5f * AndroidUtilities.density,
          11.5f * AndroidUtilities.density,
          ThemeUtils.badgePaint);
      canvas.save();
      canvas.translate(badgeX, badgeY + AndroidUtilities.dp(4));
      badgeLayout.draw(canvas);
      canvas.restore();
    }

    // The avatar is drawn last, on top of everything else.
    imageHolder.draw(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Layouts are rebuilt only when the bounds change; data updates go through updateAvatar
    // instead.
    if (changed) {
      layoutText();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The width is the spec size whatever the spec mode; the height is always 72dp.
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), AndroidUtilities.dp(72));
  }

  public void updateAvatar(int accountID) {
    AvatarFileInline avatarFile = null;

    // A chat wins over a user; the loader gets the entity for the placeholder, and the thumbnail
    // is used only when present.
    if (this.chat != null) {
      if (this.chat.avatar_thumbnail != null) {
        avatarFile = this.chat.avatar_thumbnail;
      }
      avatarLoader.setChat(this.chat);
    } else if (this.user != null) {
      avatarLoader.setUser(this.user);
      if (this.user.avatar_thumbnail != null) {
        avatarFile = this.user.avatar_thumbnail;
      }
    }

    String title;
    if (this.chat != null) {
      title = this.chat.title;
    } else {
      if (this.user != null) {
        title = this.user.getName();
      }
    }

    // avatarFile stays null when there is no thumbnail, leaving the loader's placeholder in place.
    imageHolder.setImage(avatarFile, "50_50", avatarLoader, null, 0);

    // A zero size means the view has not been measured yet, so layoutText would use width 0;
    // requestLayout defers it to onLayout instead. postInvalidate can be called from any thread.
    if (getMeasuredWidth() == 0 && getMeasuredHeight() == 0) {
      requestLayout();
    } else {
      layoutText();
    }
    postInvalidate();
  }

  public void setPaddingRight(int paddingRight) {
    // Takes effect at the next layoutText.
    this.paddingRight = paddingRight;
  }

  protected ChatCell() {
    super(null);
  }
}
