package ir.jallavan.rghapp.messenger.objects;

import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import adapter.PredictionAdapter;

import model.FileMessageInfo;
import model.ChatListItem;
import model.UserInfoFactory;
import model.UserInfoPayload;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.messenger.BuildFlags;
import ir.jallavan.rghapp.MediaAttachment;
import ir.jallavan.rghapp.components.BotCommandSpan;
import ir.jallavan.rghapp.components.CodeSpan;
import ir.jallavan.rghapp.components.FontSpan;
import ir.jallavan.rghapp.components.MentionSpan;
import ir.jallavan.rghapp.components.ObjectGuidSpan;
import ir.jallavan.rghapp.components.TextMentionSpan;
import ir.jallavan.rghapp.ThemeUtils;
import ir.jallavan.rghapp.MediaUtils;
import ir.jallavan.rghapp.TimeFormatter;
import ir.velsavan.iptv.ApplicationLoader;
import ir.velsavan.iptv.helper.AppPreferences;
import ir.velsavan.iptv.helper.PersianDateUtils;
import ir.velsavan.iptv.helper.NumberFormatter;
import ir.velsavan.iptv.model.AvatarFileInline;
import ir.velsavan.iptv.model.ChatAbsObject;
import ir.velsavan.iptv.model.ChatObject;
import ir.velsavan.iptv.model.FileInlineObject;
import ir.velsavan.iptv.model.KeyPadObject;
import ir.velsavan.iptv.model.MiniFunctionModels;
import ir.velsavan.iptv.model.WallpaperFileInline;
import ir.velsavan.iptv.model.messenger.KeyboardButton;
import ir.velsavan.iptv.model.messenger.MessagePaymentDataObject;
import ir.velsavan.iptv.model.messenger.MetaDataObject;
import ir.velsavan.iptv.model.messenger.MetaDataPartObject;
import ir.velsavan.iptv.model.messenger.ObjectGuidType;
import ir.velsavan.iptv.model.messenger.PollObject;
import ir.velsavan.iptv.model.messenger.RGHMessage;
import ir.velsavan.iptv.model.messenger.TL_keyboardButtonRow;
import ir.velsavan.iptv.model.messenger.UserObject2;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jallavan.messenger.Emoji;

import app.melvavio.main.R;
import util.NumberUtils;
import localization.StringResources;
import logging.ErrorLogger;
import ir.ralbefen.messenger.manager.ContactsManager;
import ir.ralbefen.messenger.manager.MessengerManager2;

/**
 * Display state for one RGHMessage. messageKind codes: 0 text, 1 image, 2 voice, 3 video, 4
 * location, 8 gif, 9 file, 12 contact, 13 sticker, 14 music, 16 call, 17 poll, 101 live, 102
 * MelvavioPost, 103 MelvavioStory.
 */
public class MessageItem  {
	/**
	 * Account slot used for every AppPreferences, MessengerManager2 and ContactsManager lookup,
	 * which is how the current user and cached chats are found.
	 */
	public int accountIndex;
	/**
	 * Shared with the caller; initFromMessage, addPaymentButton and computeKeypadWidth modify it
	 * in place.
	 */
	public RGHMessage message;
	/**
	 * Built by initFromMessage for the music, voice, video, GIF and generic file kinds and left
	 * null otherwise; updateFileState and isStreamable branch on whether it is null.
	 */
	private FileMessageInfo documentInfo;
	private String chatGuid;
	private ChatObject.ChatType chatType;

	/**
	 * Stays 1000 until initFromMessage runs; getContentHeight also handles kinds 5, 10 and 11,
	 * which are not in the class comment's list.
	 */
	public int messageKind = 1000;
	/**
	 * Reset to 0 by initFromMessage; a nonzero value narrows the text width in buildLayout
	 * (dp(132) instead of dp(80)) and stops updateMessageType from replacing empty text with the
	 * not-supported message.
	 */
	public long replyToId;
	/** The message this one replies to, and the name shown over the quote. */
	public MessageItem replyMessageObject;
	public String replyName;
	public MessageItem pinnedMessage;
	/**
	 * Created empty by initFromMessage when a message is classified as a poll.
	 */
	public ArrayList<Integer> pollOptionIds;
	/**
	 * Width in whole pixels that buildLayout gives the last line of the last text block.
	 */
	public int lastLineWidth;
	/**
	 * Left indent measured by buildLayout: taken from the first block's last line, then lowered to
	 * the smallest positive line left found; it stays 0 when that last line starts at the left
	 * edge.
	 */
	public float textLeftOffset;
	/**
	 * Set once refreshEmojiText has built the layout; generateLayout, resetLayoutFlag or a width
	 * change of more than dp(52) clears it so the next refresh rebuilds.
	 */
	public boolean layoutPrepared;
	public boolean isFlagged;
	/**
	 * Set by buildLayout when a line in a multi-line block starts right of the left edge; for a
	 * single-line indented block it is assigned blocksCount != 1.
	 */
	public boolean hasRtlText;
	/**
	 * Compiled on the first addCommandSpans call and then shared by all instances.
	 */
	public static Pattern entityPattern;
	/**
	 * Compiled on the first removeInvalidLinks call and then shared by all instances.
	 */
	private static Pattern hostPattern;
	public int layoutMode; //0-> normal, 1-> event message
	public boolean isInitialized;
    public long sendTime;
    public int lineCount;
    public long uniqueId;
	/**
	 * Optional caption; prepareCaption replaces it with a linked, emoji-decorated copy.
	 */
	public CharSequence captionText;
	public boolean isHighlighted;
	/**
	 * Holds one MediaAttachment for the image, video and GIF kinds: the downloaded file path for
	 * images and the thumbnail path for video and GIF.
	 */
	public ArrayList<MediaAttachment> mediaList;
	public ArrayList<MediaAttachment> thumbnailList;
	/**
	 * Filled once by updateFileState for image files and kept on later calls.
	 */
	public String thumbnailPath;
	public boolean isEdited;
	public boolean isChecked;
	/**
	 * True for a generic File attachment whose mime is mp4 or mkv in any letter case.
	 */
	private boolean isVideoFile;
	/**
	 * Both availability flags are recomputed by updateFileState; isDownloaded is set only for the
	 * video, GIF, file, voice and music kinds.
	 */
	public boolean isDownloaded;
	public boolean isFileAvailable;
	public boolean isRead;
	public float swipeOffset;
	public float swipeVelocity;
	public int swipeDirection;
	public boolean isSwipeActive;
	/**
	 * Cache for prepareText: once it is non-null, prepareText returns immediately.
	 */
	public CharSequence linkedText;
	/**
	 * Row and button indices appended by computeKeypadWidth, e.g. "000110" for a first row with
	 * two buttons and a second with one.
	 */
	public StringBuilder keypadKey;
	/**
	 * Screen width the last layout was built for; refreshEmojiText compares it with the current
	 * width.
	 */
	private int lastScreenWidth;
	public boolean isHeader;
	public boolean isVisible = true;
	public String subtitle;
	/**
	 * Tallest row size computed by computeKeypadWidth, in pixels; 0 when there is no keypad.
	 */
	public int keypadHeight;
	public boolean isSelectedItem;
	public String timeText;
	public String dateKey;
	public CharSequence summaryText;
	/**
	 * Text actually drawn: set from message.text by initFromMessage, replaced by event or pinned
	 * sentences, and decorated with spans by buildLayout.
	 */
	public CharSequence displayText;
	/**
	 * Pixel height of the full text layout, raised by buildLayout if the last split block reaches
	 * lower.
	 */
	public int textHeight;
	public float thumbScale;
	public int extraCount;
	/**
	 * Widest block width in pixels found by buildLayout, capped per block at the available text
	 * width.
	 */
	public int maxLineWidth;
	/**
	 * Replaced with a new list on every buildLayout run that reaches the layout stage.
	 */
	public ArrayList<TextBlock> textBlocks;

	/**
	 * initFromMessage dereferences the message at once, so it must be non-null.
	 */
	public MessageItem(int currentAccount, String chatId, ChatObject.ChatType type, RGHMessage rghMessage) {
		this.accountIndex = currentAccount;
		initFromMessage(chatId, type, rghMessage);
	}

	/**
	 * Empty hook; initFromMessage calls it with false after the date fields are set and before
	 * updateFileState.
	 */
	public void onPrepared(boolean isEdit) {
	}

	/**
	 * Always true here, so refreshEmojiText always builds a UserInfoPayload and hasTextOrReply
	 * always returns true.
	 */
	public boolean isTextEnabled() {
		return true;
	}

    /**
     * Returns 0 for a message without an inline file.
     */
    public static long getFileSize(RGHMessage message) {
		long size = 0;
		if (message.file_inline != null) {
			size = message.file_inline.size;
		}
		return size;
	}

	/**
	 * One slice of the message text laid out on its own; buildLayout makes a single block on API
	 * 24 and up and one block per ten lines below that.
	 */
	public static class TextBlock {
		public StaticLayout layout;
		/**
		 * Character range within displayText; set only when the text is split, so a lone block
		 * keeps endIndex 0.
		 */
		public int startIndex;
		public int endIndex;
		/**
		 * Y offset of the block's first line inside the full text layout.
		 */
		public float top;
		/**
		 * Vertical room the block takes: the whole text height for a lone block, otherwise the
		 * distance from the previous block's top, raised to at least this block's last line
		 * bottom.
		 */
		public int spacing;
		/**
		 * Bit 1 marks a line with a positive left offset, bit 2 a line starting at the left edge.
		 */
		public byte flags;

		/**
		 * True only when every line in the block had a positive left offset.
		 */
		public boolean isRtlOnly() {
			return (flags & 1) != 0 && (flags & 2) == 0;
		}
	}

	public boolean isEnabled() {
	    return true;
    }
    private boolean hasContact() {
	    return message.contact_message != null;
    }
    public boolean isSpoiler() {
		return false;
	}


	private boolean isFileMessage() {
        return message.file_inline != null && message.file_inline.type == FileInlineObject.FileInlineType.File;
    }

    public static boolean isGifMessage(RGHMessage message) {
        return message.file_inline != null && message.file_inline.type == FileInlineObject.FileInlineType.Gif;
    }

    /**
     * Wallpaper and avatar inline objects count as images whatever their type field says; a
     * document without an inline object is never an image.
     */
    public static boolean isImageDocument(FileMessageInfo document) {
        if (document == null) {
            return false;
        }
        if (document.inlineObject != null) {
            if (document.inlineObject instanceof WallpaperFileInline || document.inlineObject instanceof AvatarFileInline) {
                return true;
            } else if (document.inlineObject.type == FileInlineObject.FileInlineType.Image) {
                return true;
            }
        }
        return false;
    }

    private boolean hasLiveData() {
	    return  message.live_data != null;
    }



    /**
     * Needs both the live_location payload and the LiveLocation type; a null item gives false.
     */
    public static boolean isLiveLocation(MessageItem messageItem) {
        if (messageItem != null && messageItem.message.live_location != null && messageItem.message.type == RGHMessage.MessageTypeEnum.LiveLocation) {
            return true;
        }
        return false;
    }

    /**
     * A file_inline whose media type is Empty still counts as text, so updateMessageType gives
     * such a message kind 0.
     */
    public static boolean isTextOnly(RGHMessage message) {
        if (message== null|| message.file_inline == null || message.file_inline.mediaType == MessageMedia.MediaType.Empty) {
            return true;
        }
        return false;
    }

    public boolean isAnimating() {
        return false;
    }

    /**
     * The first Audio attribute decides, true only when it is not a voice note; with no Audio
     * attribute the lowercased mime must be one of the listed audio types or generic octet-stream.
     */
    public static boolean isAudioDocument(FileMessageInfo document) {
        if (document == null) {
            return false;
        }
        for (int a = 0; a < document.attributes.size(); a++) {
            DocumentAttribute attribute = document.attributes.get(a);
            if (attribute.type == DocumentAttribute.Type.Audio) {
                return !attribute.voice;
            }
        }
        if (!TextUtils.isEmpty(document.mimeType)) {
            String mime = document.mimeType.toLowerCase();
            return mime.equals("audio/flac") || mime.equals("audio/ogg") || mime.equals("audio/opus") || mime.equals("audio/x-opus+ogg") || mime.equals("application/octet-stream");
        }
        return false;
    }

    public static boolean isMusicMessage(RGHMessage message) {
        return message.file_inline != null && message.file_inline.type == FileInlineObject.FileInlineType.Music;
    }

	//metadata
	public static boolean applyMetaData(CharSequence buffer, MetaDataObject metaDataObject, boolean isOut, int messageType, boolean largeFont, boolean isCompact, boolean mustApply) {
		// Applies server formatting parts to the Spannable in place and returns whether it had any
		// URLSpan before the call; non-Spannable input or an empty part list returns false with no
		// change. largeFont gates mention spans, and isCompact and isOut choose the link style.
		if (metaDataObject == null || metaDataObject.meta_data_parts == null || metaDataObject.meta_data_parts.isEmpty()) {
			return false;
		}
		if (!(buffer instanceof Spannable)) {
			return false;
		}
		Spannable sb = (Spannable) buffer;
		ArrayList<MetaDataPartObject> meta_data_partsList = metaDataObject.meta_data_parts;
		int size = meta_data_partsList.size();
		// Existing URL spans, typically from Linkify, are collected once; each removed one is
		// nulled in this array so later parts skip it.
		URLSpan[] oldSpans = sb.getSpans(0, buffer.length(), URLSpan.class);
		boolean spanWasUsed = oldSpans != null && oldSpans.length > 0;
		int linkType;
		// Link style handed to CodeSpan and TextMentionSpan: 2 for compact, 1 when isOut is set, 0
		// otherwise.
		if (isCompact) {
			linkType = 2;
		} else if (isOut) {
			linkType = 1;
		} else {
			linkType = 0;
		}
		for (int a = 0; a < size; a++) {
			MetaDataPartObject mdo = meta_data_partsList.get(a);
			if (mdo.length <= 0 || mdo.from_index < 0 || mdo.from_index >= buffer.length()) {
				continue;
			}
			// A part running past the end is shortened by writing its length back into the shared
			// part object, e.g. text length 10 and a part from 7 with length 6 becomes length 3;
			// parts with non-positive length or a start outside the text were skipped above.
			if (mdo.from_index + mdo.length > buffer.length()) {
				mdo.length = buffer.length() - mdo.from_index;
			}
            // With mustApply false every part may strip overlapping links; with it true only bold,
            // italic, mono, pre and mention parts do.
            boolean canApplySpan = !mustApply || mdo.type == MetaDataPartObject.MetaType.Bold || mdo.type == MetaDataPartObject.MetaType.Italic || mdo.type == MetaDataPartObject.MetaType.Mono ||
                    mdo.type == MetaDataPartObject.MetaType.Pre || mdo.type == MetaDataPartObject.MetaType.MentionText;
			if (canApplySpan && oldSpans != null && oldSpans.length > 0) {
				for (int b = 0; b < oldSpans.length; b++) {
					if (oldSpans[b] == null) {
						continue;
					}
					int start = sb.getSpanStart(oldSpans[b]);
					int end = sb.getSpanEnd(oldSpans[b]);
					// A URL span is dropped when its start or its end falls inside the part's
					// range, ends included: a part covering 5 to 9 drops a link at 8 to 20 but
					// keeps one at 2 to 20 that encloses it.
					if (mdo.from_index <= start && mdo.from_index + mdo.length >= start || mdo.from_index <= end && mdo.from_index + mdo.length >= end) {
						sb.removeSpan(oldSpans[b]);
						oldSpans[b] = null;
					}
				}
			}

			if (mdo.type == MetaDataPartObject.MetaType.Bold) {
				sb.setSpan(new FontSpan(AndroidUtilities.getTypeface("fonts/rmedium.ttf")), mdo.from_index, mdo.from_index + mdo.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (mdo.type == MetaDataPartObject.MetaType.Italic) {
				sb.setSpan(new FontSpan(AndroidUtilities.getTypeface("fonts/ritalic.ttf")), mdo.from_index, mdo.from_index + mdo.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (mdo.type == MetaDataPartObject.MetaType.Mono || mdo.type == MetaDataPartObject.MetaType.Pre) {
				// Mono and pre share CodeSpan, which also receives the buffer, the range and the
				// link style.
				CodeSpan color = new CodeSpan(sb, mdo.from_index, mdo.from_index + mdo.length, (byte)linkType);
				sb.setSpan(color, mdo.from_index, mdo.from_index + mdo.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (mdo.type == MetaDataPartObject.MetaType.MentionText) {
				// Mention spans are only added with largeFont true; applyMetaDataToText always
				// passes true.
				if(largeFont) {
					TextMentionSpan urlSpan = new TextMentionSpan("" + mdo.mention_text_object_guid, linkType);
					sb.setSpan(urlSpan, mdo.from_index, mdo.from_index + mdo.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

			}

		}
		// Reports links that existed before this call, not spans it added; buildLayout uses the
		// result to choose the high-quality line breaker.
		return spanWasUsed;
	}

	/**
	 * The compact argument is forwarded as mustApply while isCompact is fixed to false, so the
	 * link style is 1 when isIncoming() is true and 0 otherwise.
	 */
	private boolean applyMetaDataToText(CharSequence buffer, boolean compact) {
		return applyMetaData(buffer, message.metadata, isIncoming(), messageKind, true, false, compact);
	}


	/**
	 * Same as addLinks with internalOnly true, so slash commands receive BotCommandSpans.
	 */
	public static void linkify(boolean isIncoming, CharSequence messageText) {
        addLinks(isIncoming, messageText, true);
    }

	/**
	 * Runs only for a Spannable that looksLikeLink accepts. Under 1000 chars it links web URLs and
	 * phone numbers, from 1000 to 1999 only web URLs, and at 2000 or more it skips Linkify;
	 * command and mention spans are added in all three cases, and Linkify errors are swallowed.
	 */
	public static void addLinks(boolean isIncoming, CharSequence messageText, boolean internalOnly) {
        if (messageText instanceof Spannable && looksLikeLink(messageText)) {
            int length = messageText.length();
            try {
                if (length < 1000) {
                    Linkify.addLinks((Spannable) messageText, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS );
                    removeInvalidLinks((Spannable) messageText);
                } else if (messageText.length() < 2000) {
                    Linkify.addLinks((Spannable) messageText, Linkify.WEB_URLS);
                    removeInvalidLinks((Spannable) messageText);
                }
            } catch (Exception e) {

            }
            addCommandSpans(isIncoming, messageText, internalOnly);
        }
	}


	/**
	 * Cheap pre-check deciding whether the costlier Linkify and regex passes are worth running; it
	 * can accept text with no link in it. Text shorter than 2 or longer than 20480 chars is
	 * rejected outright.
	 */
	private static boolean looksLikeLink(CharSequence charSequence) {
	    if(charSequence == null){
	        return false;
        }
        if(charSequence.length() < 2 || charSequence.length() > 20 * 1024){
	        return false;
        }
        char previous = 0;
        // Digits are counted across a run that only a space resets, so "12-34-56" reaches six
        // digits and returns true.
        int count = 0;
        int beforeDotsState = 0;
        int urlChecker = 0;
        for(int i = 0, N = charSequence.length(); i < N; ++i){
            char c = charSequence.charAt(i);
            if(c >= '0' && c <= '9'){
                ++count;
                if (count >= 6) {
                    return true;
                }
                urlChecker = 0;
                beforeDotsState = 0;
            } else if(c == ' ' || count <= 0){
                count = 0;
            }
            // Any one of these characters is enough, so every text containing a slash, at sign,
            // hash or dollar passes.
            if(c == '@' || c == '#' || c == '/' || c == '$'){
                return true;
            }
            if(c == ':'){
                if(urlChecker == 0){
                    urlChecker = 1;
                } else {
                    urlChecker = 0;
                }
            } else if(c == '/'){
                if(urlChecker == 2){
                    return true;
                }
                if(urlChecker == 1){
                    ++urlChecker;
                } else {
                    urlChecker = 0;
                }
            } else if(c == '.'){
                if(beforeDotsState == 0 && previous != ' '){
                    ++beforeDotsState;
                } else {
                    beforeDotsState = 0;
                }
            } else if(c != ' ' && previous == '.' && beforeDotsState == 1){
                return true;
            } else {
                beforeDotsState = 0;
            }
            previous = c;
        }
        return false;
    }



    /**
     * Finds slash commands, mentions, hashtags and cash tags with entityPattern and attaches spans
     * to the Spannable in place; any exception ends the scan quietly and keeps the spans already
     * set.
     */
    private static void addCommandSpans(boolean isIncoming, CharSequence s, boolean internalOnly) {
        try {
            if (entityPattern == null) {
                // Alternatives: a slash command of up to 255 letters, digits, @ or underscores; an
                // @name of 1 to 32 word characters after a non-word character; a hashtag of word
                // characters and dots; and a $ tag of 3 to 8 capitals followed by a space, comma,
                // dot or the end.
                entityPattern = Pattern.compile("(^|\\s)/[a-zA-Z@\\d_]{1,255}|(^|\\s|[^a-zA-Z@\\d_])@[a-zA-Z\\d_]{1,32}|(^|\\s)#[\\w.]+|(^|\\s)\\$[A-Z]{3,8}([ ,.]|$)");
            }
            Matcher m = entityPattern.matcher(s);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                boolean valid = true;
                boolean urlCheck = false;
                // When the match includes the leading space or separator, start moves past it; a
                // match at the very start of the text already begins on the sign.
                if (s.charAt(start) != '@' && s.charAt(start) != '#' && s.charAt(start) != '/' && s.charAt(start) != '$') {
                    start += 1;
                } else {
                    urlCheck = true;
                }
                MentionSpan url = null;
                if (s.charAt(start) == '/') {
                    // Slash commands get a span only when internalOnly is set, with value 1 when
                    // isIncoming is true and 0 otherwise.
                    if (internalOnly) {
                        if (!isIncoming) {
                            valid = false;
                        }
                        url = new BotCommandSpan(s.subSequence(start, end).toString(), valid ? 1 : 0);
                    }
                } else {
                    // Mentions that begin exactly at the match start go through Uri.parse, and a
                    // parse failure leaves them without a span.
                    if (urlCheck) {
                        try {
                            Uri data = Uri.parse(s.subSequence(start, end).toString());
                        } catch (Exception e) {
                            valid = false;
                        }
                    }
                    if (valid) {
                        url = new MentionSpan(s.subSequence(start, end).toString());
                    }
                }
                if (url != null) {
                    ((Spannable) s).setSpan(url, start, end, 0);
                }
            }
        } catch (Exception e2) {

        }
    }

    /**
     * Each of these three checks returns false whatever item is passed.
     */
    public static boolean canForwardItem(PredictionAdapter messageItem) {
	    return false;
    }

	public static boolean canSelect(PredictionAdapter messageItem) {
	    return false;
    }

    public static boolean canCopyItem(PredictionAdapter messageItem) {
	    return false;
    }


    /**
     * Round videos are rejected at once. An Animated attribute normally makes the file count as an
     * animation, unless either video side exceeds 1280: a 1920x1080 animated file counts as
     * regular video while a 640x480 one does not.
     */
    public static boolean isRegularVideo(FileMessageInfo document) {
        if (document == null) {
            return false;
        }
        boolean isAnimated = false;
        boolean isVideo = false;
        int width = 0;
        int height = 0;
        for (int a = 0; a < document.attributes.size(); a++) {
            DocumentAttribute attribute = document.attributes.get(a);
            if (attribute.type == DocumentAttribute.Type.Video) {
                if (attribute.round) {
                    return false;
                }
                isVideo = true;
                width = attribute.width;
                height = attribute.height;
            } else if (attribute.type == DocumentAttribute.Type.Animated) {
                isAnimated = true;
            }
        }
        if (isVideo) {
            if (isAnimated && (width > 1280 || height > 1280)) {
                isAnimated = false;
            }
        }
        return isVideo && !isAnimated;
    }

    public static boolean isVideoMessage(RGHMessage message) {
        return message.file_inline != null && message.file_inline.type == FileInlineObject.FileInlineType.Video;
    }

    /**
     * An inline object of type Voice decides first; otherwise the first Audio attribute's voice
     * flag decides.
     */
    public static boolean isVoiceDocument(FileMessageInfo document) {
        if (document == null) {
            return false;
        }
        if(document.inlineObject != null && document.inlineObject.type == FileInlineObject.FileInlineType.Voice){
            return true;
        }
        for (int a = 0; a < document.attributes.size(); a++) {
            DocumentAttribute attribute = document.attributes.get(a);
            if (attribute.type == DocumentAttribute.Type.Audio) {
                return attribute.voice;
            }
        }
        return false;
    }

    public static boolean isVoiceMessage(RGHMessage message) {
        return message.file_inline != null && message.file_inline.type == FileInlineObject.FileInlineType.Voice;
    }

	/**
	 * Drops URL spans whose host contains characters outside letters, digits, underscore, hyphen,
	 * @, dot, colon, tilde and slash, so a host with non-Latin letters loses its link; tel: links
	 * are skipped. A URL without a host passes null to the matcher, which throws, and the catch
	 * removes that span as well.
	 */
	static void removeInvalidLinks(Spannable s) {
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        if (hostPattern == null) {
            hostPattern = Pattern.compile("[a-zA-Z_0-9-_@.:~/]+");
        }
        for (URLSpan span : spans) {
            if (span.getURL().startsWith("tel:")) {
                continue;
            }
            try {
                Uri uri = Uri.parse(span.getURL());
                String host = uri.getHost();
                Matcher matcher = hostPattern.matcher(host);
                if (!matcher.matches()) {
                    s.removeSpan(span);
                }
            } catch (Exception e) {
                s.removeSpan(span);
            }
        }
    }

    /**
     * Rebuilds the layout of a text message when none is prepared yet or the available width moved
     * by more than dp(52) since the last build, as on rotation; returns true only when it rebuilt,
     * so the caller knows to request a new layout.
     */
    public boolean refreshEmojiText() {
        boolean requestLayout = false;
        if (messageKind == 0 && message.to_id != null) {
            CharSequence messageText = displayText;
            if (messageText != null && messageText.length() != 0) {
                if (layoutPrepared) {
                    int width = AndroidUtilities.isLandscape() ? AndroidUtilities.getLandscapeWidth() : AndroidUtilities.displaySize.x;
                    // At density 3 the threshold is 156 px, so small width changes reuse the
                    // existing layout.
                    if (Math.abs(lastScreenWidth - width) > AndroidUtilities.dp(52.0f)) {
                        layoutPrepared = false;
                    }
                }
                if (!layoutPrepared) {
                    layoutPrepared = true;
                    UserInfoPayload info = null;
                    if(isTextEnabled()){
                        // buildLayout subtracts dp(20) from the text width when this payload
                        // reports isBlocked.
                        info = UserInfoFactory.create();
                    }
                    displayText = Emoji.replaceEmoji(displayText, ThemeUtils.textPaint.getFontMetricsInt(), AndroidUtilities.dp(20), false);
                    buildLayout(info);
                    requestLayout = true;
                }
            }
        }
        return requestLayout;
    }


    public void clearState() {

    }

	public boolean getVisible() {
		return isVisible;
	}

    /**
     * Clears both availability flags and then probes the disk for the current kind; kinds not
     * handled below keep them false.
     */
    public void updateFileState() {
        // The thumbnail path is taken only once for images, before the flags are reset.
        if (message.file_inline != null && thumbnailPath == null && message.file_inline.type == FileInlineObject.FileInlineType.Image) {
            thumbnailPath = message.file_inline.getThumbnailFile().getPath();
        }
        isDownloaded = false;
        isFileAvailable = false;
        if (messageKind == 1) {
            // Uses the attachment MediaUtils picks for the maximum media width.
            MediaAttachment mediaAttachment = MediaUtils.findMedia(mediaList, AndroidUtilities.getMaxWidth());
            if (mediaAttachment != null) {
                File file = new File(mediaAttachment.path);
                if (!isFileAvailable) {
                    isFileAvailable = file.exists() && file.canRead();
                }
            }
        }  else if (messageKind == 3 || messageKind == 8 || messageKind == 9 || messageKind == 2 || messageKind == 14) {
            // Every path that assigns these kinds requires file_inline, so reading its downloaded
            // file here does not meet a null inline object.
            if (message.file_inline.getDownloadedFile().exists() && message.file_inline.getDownloadedFile().canRead()) {
                isDownloaded = true;
                isFileAvailable = true;
                if (messageKind == 3) {
                    // A downloaded video without a snapshot file gets one saved here.
                    if (!message.file_inline.getSnapShotFile().exists()) {
                        message.file_inline.saveVideoThumbnail();
                    }
                }
            } else {
                isFileAvailable = false;
                isDownloaded = false;
            }
        } else if (getDocument() == null && messageKind == 0) {
            // A text message without a document checks an attached image when mediaList holds one.
            MediaAttachment mediaAttachment = MediaUtils.findMedia(mediaList, AndroidUtilities.getMaxWidth());
            if (mediaAttachment != null) {
                File file = new File(mediaAttachment.path);
                isFileAvailable = file.exists() && file.canRead();
            } else {
                return;
            }
        }
    }

    /**
     * True for the Video inline type or a generic file with an mp4 or mkv mime.
     */
    public boolean isVideoLike() {
	    return isVideoMessage(message) || isVideoFileMessage();
    }

	/**
	 * Builds linkedText once and copies it into displayText. A message with a file and non-empty
	 * text gets emoji, links, mentions and metadata on that text; a live message uses its title
	 * instead.
	 */
	public void prepareText() {
		if(linkedText != null){
			return;
		}
		if (!isTextMessage()) {
			if (!TextUtils.isEmpty(message.text)) {
				linkedText = Emoji.replaceEmoji(message.text, ThemeUtils.textPaint.getFontMetricsInt(), AndroidUtilities.dp(20), false);
				// Full linking only when looksLikeLink passes, otherwise phone numbers alone;
				// failures in either path are swallowed and the emoji text is kept.
				if (looksLikeLink(linkedText)) {
					try {
						Linkify.addLinks((Spannable) linkedText, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
						removeInvalidLinks((Spannable) linkedText);
						addCommandSpans(isIncoming(), linkedText, true);
					} catch (Exception e) {

					}
				} else {
					try {
						Linkify.addLinks((Spannable) linkedText, Linkify.PHONE_NUMBERS);
					} catch (Throwable e) {
					}
				}
				applyMetaDataToText(linkedText, false);
			}
		}
		// The live title overrides any text built above.
		if (messageKind == 101) {
			if (message.live_data != null) {
				if (message.live_data.title != null && !message.live_data.title.isEmpty()) {
					linkedText = Emoji.replaceEmoji(message.live_data.title, ThemeUtils.textPaint.getFontMetricsInt(), AndroidUtilities.dp(20), false);
				}
			}
		}
		// For a text-only message linkedText is not set above, so displayText takes its current
		// value, which is null unless the live branch filled it.
		displayText = linkedText;
	}

	/** Lays the text out again with the message paint as it is now (after a text size change). */
	public void generateLayout() {
		layoutPrepared = false;
		// A null payload means the dp(20) reduction for blocked users is not applied.
		buildLayout(null);
	}

	/**
	 * Lays out only text messages (kind 0) with a to_id and non-empty text; everything else falls
	 * back to prepareText. It reapplies emoji, links and metadata, works out the available width,
	 * builds StaticLayouts into textBlocks and fills textHeight, lineCount, maxLineWidth,
	 * lastLineWidth, textLeftOffset and hasRtlText.
	 */
	public void buildLayout(UserInfoPayload userInfo) {
		if (messageKind != 0 || message.to_id == null || TextUtils.isEmpty(displayText)) {
			prepareText();
			return;
		}

		TextPaint textPaint = ThemeUtils.textPaint;
		displayText = Emoji.replaceEmoji(displayText, textPaint.getFontMetricsInt(), AndroidUtilities.dp(20), false);

		// The caption is formatted here too, so it is ready whenever the text is.
		prepareCaption();
		textBlocks = new ArrayList<>();
		maxLineWidth = 0;
		boolean linkPreviewExist = false;
		// Text under 1000 chars gets web and phone links, with commands and mentions added only
		// when looksLikeLink passes and bot commands only in bot chats; longer text goes through
		// linkify, which itself stops linking at 2000 chars.
		if (displayText instanceof Spannable && displayText.length() < 1000) {
			try {
				Linkify.addLinks((Spannable) displayText, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
				removeInvalidLinks((Spannable) displayText);
				if (looksLikeLink(displayText)) {
					addCommandSpans(isOutgoing(), displayText, chatType == ChatObject.ChatType.Bot);
				}
			} catch (Throwable e) {
			}
		} else {
			linkify(isIncoming(), displayText);
		}

		// The false literal becomes mustApply, so every metadata part may strip overlapping links;
		// the result tells whether links existed beforehand.
		linkPreviewExist = applyMetaDataToText(displayText, linkPreviewExist);

		// Worked width at density 3 on a 1080 px screen: 1080 - 240 - 48 = 792 px without a reply
		// and 1080 - 396 - 48 = 636 px with one; a blocked payload takes 60 px more.
		int textWidth;
		if (AndroidUtilities.isLandscape()) {
			lastScreenWidth = AndroidUtilities.getLandscapeWidth();
		} else {
			lastScreenWidth = AndroidUtilities.displaySize.x;
		}
		if (replyToId != 0){
			textWidth = lastScreenWidth - AndroidUtilities.dp(132);
		} else {
			textWidth =  lastScreenWidth - AndroidUtilities.dp(80);
		}
		if (userInfo != null && userInfo.isBlocked) {
			textWidth -= AndroidUtilities.dp(20);
		}
		textWidth -= AndroidUtilities.dp(16);

		boolean oldError = ErrorLogger.enabled;
			StaticLayout textLayout;
			try {
				// With links already present on API 24 and up, the Builder gives high-quality
				// breaking without hyphenation; otherwise the plain constructor is used with a
				// spacing multiplier of 1 and no padding.
				if (linkPreviewExist && Build.VERSION.SDK_INT >= 24) {
					int config = textWidth;
					StaticLayout.Builder builder = StaticLayout.Builder.obtain(displayText, 0, displayText.length(), textPaint, config)
							.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
							.setHyphenationFrequency(StaticLayout.HYPHENATION_FREQUENCY_NONE)
							.setAlignment(Layout.Alignment.ALIGN_NORMAL);

					textLayout = builder.build();
				} else {
					textLayout = new StaticLayout(displayText, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0.0f, false);
				}
			} catch (Exception e) {
				// A layout failure leaves textBlocks empty and maxLineWidth 0.
				return;
			}

			textHeight = textLayout.getHeight();
			lineCount = textLayout.getLineCount();
			int linesPerBlock;
			int blocksCount;
			// API 24 and up keep the whole text in one block; older versions use 10-line blocks,
			// e.g. 23 lines give 3 blocks of 10, 10 and 3 lines.
			if (Build.VERSION.SDK_INT >= 24) {
				linesPerBlock = lineCount;
				blocksCount = 1;
			} else {
				linesPerBlock = 10;
				blocksCount = (int) Math.ceil((float) lineCount / (float) linesPerBlock);
			}
			int linesOffset = 0;
			float prevOffset = 0;
			int blockEnd = lineCount;

			for (int b = 0; b < blocksCount; b++) {
				// On API 24 and up blockEnd equals lineCount, so the lone block takes every line.
				int linesCount = Build.VERSION.SDK_INT >= 24 ? blockEnd : Math.min(linesPerBlock, lineCount - linesOffset);
				TextBlock block = new TextBlock();
				if (blocksCount == 1) {
					block.layout = textLayout;
					block.top = 0;
					block.startIndex = 0;
					block.spacing = textHeight;
				} else {
					// Each split block is a fresh StaticLayout over its character range, placed at
					// the matching line top of the full layout.
					int startCharacter = textLayout.getLineStart(linesOffset);
					int endCharacter = textLayout.getLineEnd(linesOffset + linesCount - 1);
					if (endCharacter < startCharacter) {
						continue;
					}
					block.startIndex = startCharacter;
					block.endIndex = endCharacter;
					try {
						block.layout = new StaticLayout(displayText, startCharacter, endCharacter, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0.0f, false);
						block.top = textLayout.getLineTop(linesOffset);
						// Spacing is the gap from the previous block's top, but never less than
						// the bottom of this block's own last line.
						if (b != 0) {
							block.spacing = (int) (block.top - prevOffset);
						}
						block.spacing = Math.max(block.spacing, block.layout.getLineBottom(block.layout.getLineCount() - 1));
						prevOffset = block.top;
					} catch (Exception e) {
						continue;
					}
					// The last block may wrap into more lines than the full layout gave it, so its
					// line count and the total height are raised when needed.
					if (b == blocksCount - 1) {
						linesCount = Math.max(linesCount, block.layout.getLineCount());
						try {
							textHeight = Math.max(textHeight, (int) (block.top + block.layout.getHeight()));
						} catch (Exception e) {

						}
					}
				}
				textBlocks.add(block);

				// Despite the name, this holds the left offset of the block's last line; together
				// with that line's width it gives the line's right edge.
				float lastLineWidth = 0;
				try {
					lastLineWidth = block.layout.getLineLeft(linesCount - 1);
					if (b == 0 && lastLineWidth >= 0) {
						textLeftOffset = lastLineWidth;
					}
				} catch (Exception ignored) {
					if(b == 0) {
                        textLeftOffset = 0;
                    }
				}
				float blockVariableWidth = 0;
				try {
					blockVariableWidth = block.layout.getLineWidth(linesCount - 1);
				} catch (Exception ignored) {
				}

				int blockRealWidth = (int) Math.ceil(blockVariableWidth);
				if (b == blocksCount - 1) {
					this.lastLineWidth = blockRealWidth;
				}
				// blockWidth starts as the last line's right edge, e.g. left 40 plus width 300
				// gives 340.
				int blockWidth = (int) Math.ceil(lastLineWidth + blockVariableWidth);
				if (linesCount > 1) {
					int blockAdditionalWidth = blockWidth;
					float textRealMaxWidth = 0;
					float textRealMaxWidthWithLeftColumn = 0;
					boolean hasNonRTL = false;
					// Lines wider than textWidth + 20 are treated as exactly textWidth.
					for (int n = 0; n < linesCount; n++) {
						float lineWidth = 0;
						try {
							lineWidth = block.layout.getLineWidth(n);
						} catch (Exception ignored) {
						}
						if (lineWidth > textWidth + 20) {
							lineWidth = textWidth;
						}
						float lineLeft = 0;
						try {
							lineLeft = block.layout.getLineLeft(n);
						} catch (Exception ignored) {
						}
						// A positive left offset marks right-aligned or indented text: it lowers
						// textLeftOffset and sets flag 1, while lines at the edge set flag 2.
						if (lineLeft > 0) {
							textLeftOffset = Math.min(textLeftOffset, lineLeft);
							block.flags |= 1;
							hasRtlText = true;
						} else {
							block.flags |= 2;
						}
						// hasNonRTL turns true once a line at the left edge has left-to-right
						// paragraph direction, or its direction cannot be read.
						if (!hasNonRTL && lineLeft == 0) {
							try {
								if (block.layout.getParagraphDirection(n) == Layout.DIR_LEFT_TO_RIGHT) {
									hasNonRTL = true;
								}
							} catch (Exception e) {
								hasNonRTL = true;
							}
						}
						textRealMaxWidth = Math.max(textRealMaxWidth, lineWidth);
						textRealMaxWidthWithLeftColumn = Math.max(textRealMaxWidthWithLeftColumn, lineWidth + lineLeft);
						blockRealWidth = Math.max(blockRealWidth, (int) Math.ceil(lineWidth));
						blockAdditionalWidth = Math.max(blockAdditionalWidth, (int) Math.ceil(lineWidth + lineLeft));
					}
					// This replaces the loop's maximum: the value used below is the last line's
					// right edge capped at textWidth.
					blockAdditionalWidth = Math.min(blockWidth, textWidth);

					textRealMaxWidthWithLeftColumn = Math.min(textRealMaxWidthWithLeftColumn, textWidth);

					// With any left-to-right line, block width is the widest line including its
					// left offset, capped at textWidth, and the last line ends at its right edge;
					// for purely right-to-left text block width is the widest line alone and
					// lastLineWidth the widest rounded line.
					if (hasNonRTL) {
						blockWidth = (int) Math.ceil(textRealMaxWidthWithLeftColumn);
						if (b == blocksCount - 1) {
							this.lastLineWidth = blockAdditionalWidth;
						}
					} else {
						blockWidth = (int) Math.ceil(textRealMaxWidth);
						if (b == blocksCount - 1) {
							this.lastLineWidth = blockRealWidth;
						}
					}
				} else {
					// A single line with a positive left is treated as right-aligned; when
					// textLeftOffset is then 0 the offset is added to its width, and hasRtlText is
					// set only when there are several blocks.
					if (lastLineWidth > 0) {
						textLeftOffset = Math.min(textLeftOffset, lastLineWidth);
						if (textLeftOffset == 0) {
							blockRealWidth = (int) (blockRealWidth + lastLineWidth);
						}
						hasRtlText = blocksCount != 1;
						block.flags |= 1;
					} else {
						block.flags |= 2;
					}

					// A single-line block is never wider than the available text width.
					blockWidth = Math.min(textWidth, blockRealWidth);
				}
				maxLineWidth = Math.max(maxLineWidth, blockWidth);
				linesOffset += linesCount;
			}
	}


	/**
	 * Returns at once without a caption; otherwise adds web links when looksLikeLink passes and
	 * then emoji. The caption must be Spannable for the link step, and a failed cast is swallowed
	 * like any other error.
	 */
	public void prepareCaption() {
		if(captionText == null){
			return;
		}
        if(captionText != null){
            if (looksLikeLink(captionText)) {
                try {
                    Linkify.addLinks((Spannable) captionText, Linkify.WEB_URLS);
                    removeInvalidLinks((Spannable) captionText);
                } catch (Exception e){

                }
            }
            captionText = Emoji.replaceEmoji(captionText, ThemeUtils.textPaint.getFontMetricsInt(), AndroidUtilities.dp(20), false);
        }
	}

	public boolean isVoice() {
        return isVoiceMessage(message);
    }

	/**
	 * Chooses the pinned-message sentence by testing the pinned message's content in a fixed order
	 * where the first match wins. Every template's "un1" is filled through replacePlaceholder with
	 * the chat when given, otherwise the group.
	 */
	public void setPinnedText(ChatAbsObject chat, ChatListItem group) {
		if (pinnedMessage == null || pinnedMessage.message.type == null) {
			displayText = (replacePlaceholder(StringResources.getStringWithKey("ActionPinnedNoText",  R.string.ActionPinnedNoText), "un1", (chat != null ? chat : group)));
		} else if (pinnedMessage.isMusic()) {
			displayText = (replacePlaceholder(StringResources.getStringWithKey("ActionPinnedMusic", R.string.ActionPinnedMusic), "un1", (chat != null ? chat : group)));
		} else if (pinnedMessage.isVideoLike()) {
			displayText = (replacePlaceholder(StringResources.getStringWithKey("ActionPinnedVideo", R.string.ActionPinnedVideo), "un1", (chat != null ? chat : group)));
		} else if (pinnedMessage.isGif()) {
			displayText = (replacePlaceholder(StringResources.getStringWithKey("ActionPinnedGif", R.string.ActionPinnedGif), "un1", (chat != null ? chat : group)));
		} else if (pinnedMessage.isVoice()) {
			displayText = (replacePlaceholder(StringResources.getStringWithKey("ActionPinnedVoice", R.string.ActionPinnedVoice), "un1", (chat != null ? chat : group)));
		} else if (pinnedMessage.hasSticker()) {
			displayText = (replacePlaceholder(StringResources.getStringWithKey("ActionPinnedSticker", R.string.ActionPinnedSticker), "un1", (chat != null ? chat : group)));
		} else if (pinnedMessage.isFileMessage()) {
			displayText = (replacePlaceholder(StringResources.getStringWithKey("ActionPinnedFile", R.string.ActionPinnedFile), "un1", (chat != null ? chat : group)));
		} else if (pinnedMessage.hasLocation()) {
			displayText = (replacePlaceholder(StringResources.getStringWithKey("ActionPinnedGeo", R.string.ActionPinnedGeo), "un1", (chat != null ? chat : group)));
		} else if (pinnedMessage.isLiveLocationMessage()) {
			displayText = (replacePlaceholder(StringResources.getStringWithKey("ActionPinnedGeoLive", R.string.ActionPinnedGeoLive), "un1", (chat != null ? chat : group)));
		} else if (pinnedMessage.hasContact()) {
			displayText = (replacePlaceholder(StringResources.getStringWithKey("ActionPinnedContact", R.string.ActionPinnedContact), "un1", (chat != null ? chat : group)));
		} else if (pinnedMessage.hasLiveData()) {
			displayText = (replacePlaceholder(StringResources.getString(R.string.ActionPinnedLiveBroadCast), "un1", (chat != null ? chat : group)));
		} else if (pinnedMessage.message.poll != null) {
			if (pinnedMessage.message.poll.type == PollObject.QuizTypeEnum.Quiz) {
				displayText = (replacePlaceholder(StringResources.getStringWithKey("ActionPinnedQuiz", R.string.ActionPinnedQuiz), "un1", (chat != null ? chat : group)));
			} else {
				displayText = (replacePlaceholder(StringResources.getStringWithKey("ActionPinnedPoll", R.string.ActionPinnedPoll), "un1", (chat != null ? chat : group)));
			}
		} else if (pinnedMessage.isImage()) {
			displayText = (replacePlaceholder(StringResources.getStringWithKey("ActionPinnedPhoto", R.string.ActionPinnedPhoto), "un1", (chat != null ? chat : group)));
		} else if (pinnedMessage.displayText != null && pinnedMessage.displayText.length() > 0) {
			// Plain text is cut to 20 chars plus "..." and its newlines become spaces, so a
			// 25-char text keeps its first 20 chars.
			CharSequence mess = pinnedMessage.displayText.toString();
			if (mess.length() > 20) {
				mess = mess.subSequence(0, 20) + "...";
			}
			mess = mess.toString().replace("\n", " ");
			mess = Emoji.replaceEmoji(mess, ThemeUtils.textPaint.getFontMetricsInt(), AndroidUtilities.dp(20), false);
			displayText = (replacePlaceholder(StringResources.getFormattedString(R.string.ActionPinnedText, mess), "un1", (chat != null ? chat : group)));
		} else {
			displayText = (replacePlaceholder(StringResources.getStringWithKey("ActionPinnedNoText",  R.string.ActionPinnedNoText), "un1", (chat != null ? chat : group)));

		}
	}

	public boolean isLiveLocationMessage() {
		return message.type == RGHMessage.MessageTypeEnum.LiveLocation;
	}

    public boolean hasLocation() {
	    return message.location != null;
    }

	// available text width for the current screen; also stores the screen width
	public int getMaxTextWidth() {
		// message.out true means the author is not the current user; such messages lose dp(132)
		// plus dp(10), others dp(80). At density 2 on 720 px that is 720 - 264 - 20 = 436 against
		// 720 - 160 = 560.
		lastScreenWidth = AndroidUtilities.displaySize.x;
		int width = lastScreenWidth - AndroidUtilities.dp(!isIncoming() ? 132 : 80);
		return !isIncoming() ? width - AndroidUtilities.dp(10) : width;
	}

	/**
	 * Returns the pixel height of the message body: text height for kind 0, fixed dp sizes for
	 * voice, contact, file, location, music and kinds 10, 11 and 5, a screen-based box for
	 * stickers and an aspect-scaled box for all other kinds.
	 */
	public int getContentHeight() {
		if (messageKind == 0) {
			return textHeight;
		} else if (messageKind == 2) {
			return AndroidUtilities.dp(72);
		} else if (messageKind == 12) {
			return AndroidUtilities.dp(71);
		} else if (messageKind == 9) {
			return AndroidUtilities.dp(100);
		} else if (messageKind == 4) {
			return AndroidUtilities.dp(114);
		} else if (messageKind == 14) {
			return AndroidUtilities.dp(82);
		} else if (messageKind == 10) {
			return AndroidUtilities.dp(30);
		} else if (messageKind == 11) {
			return AndroidUtilities.dp(50);
		} else if (messageKind == 5) {
			return AndroidUtilities.statusBarHeight;
		} else if (messageKind == 13) {
			// Sticker box: height is 40% of the screen height and shrinks when the width, that
			// height plus dp(100), exceeds half the screen width. At density 3 on 1080x2000:
			// height 800, width 1100 over the 540 limit, so height becomes about 392 and 434 is
			// returned.
			float maxHeight = AndroidUtilities.displaySize.y * 0.4f;
			float maxWidth = (AndroidUtilities.isLandscape() ? AndroidUtilities.getLandscapeWidth() : AndroidUtilities.displaySize.x) * 0.5f;
			int width = (int) maxHeight + AndroidUtilities.dp(100);
			int height = (int) maxHeight;
			if (height > maxHeight) {
				width *= maxHeight / height;
				height *= maxHeight / height;
			}
			if (width > maxWidth) {
				height *= maxWidth / width;
			}
			return height + AndroidUtilities.dp(14);
		} else {
			// Media box: 70% of the narrower screen side, or the landscape width in landscape,
			// with height that plus dp(100), both capped at getMaxWidth.
			int width;
			if (AndroidUtilities.isLandscape()) {
				width = AndroidUtilities.getLandscapeWidth();
			} else {
				width = Math.min(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y);
			}
			width *= 0.7f;
			int height = width + AndroidUtilities.dp(100);
			if (width > AndroidUtilities.getMaxWidth()) {
				width = AndroidUtilities.getMaxWidth();
			}
			if (height > AndroidUtilities.getMaxWidth()) {
				height = AndroidUtilities.getMaxWidth();
			}
			MediaAttachment attachment = MediaUtils.findMedia(mediaList, AndroidUtilities.getMaxWidth());
			if (attachment != null) {
				// The attachment's aspect ratio sets the height when it fits the box, floored at
				// dp(120); a zero result becomes dp(100) and then meets that floor. At density 3
				// portrait 1080x1920, width 756 and a 1000x500 image give h about 378, so about
				// 420 is returned.
				float scale = (float) attachment.width / (float) width;
				int h = (int) (attachment.height / scale);
				if (h == 0) {
					h = AndroidUtilities.dp(100);
				}
				if (h <= height) {
				    if(h < AndroidUtilities.dp(120)){
				        h = AndroidUtilities.dp(120);
                    }
					height = h;
				}
			}
			return height + AndroidUtilities.dp(14);
		}
	}

	/**
	 * Builds a short preview for chat lists: the message text clipped to 150 chars when there is
	 * any, otherwise a label for the attachment or message type, with poll labels prefixed by a
	 * fixed symbol. Text is tested first, so a message with both text and a file previews its
	 * text.
	 */
	public ChatObject.ChatMessage toChatMessage() {
		ChatObject.ChatMessage chatMessage = new ChatObject.ChatMessage();
		chatMessage.rnd = message.rnd;
		chatMessage.message_id = message.message_id;
		chatMessage.author_object_guid = message.author_object_guid;
		// message.out is true when the author is not the current user, so is_mine is true for the
		// current user's own messages.
		chatMessage.is_mine = !isOutgoing();
		if (message.text != null && !message.text.isEmpty()) {
			chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.Text;
			if(message.text.length() < 150)
				chatMessage.text = message.text;
			else
				chatMessage.text = message.text.substring(0,150) ;

		} else if (message.file_inline != null) {
			chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.Other;
			if (message.file_inline != null) {
				if (message.file_inline.type == FileInlineObject.FileInlineType.Image) {
					chatMessage.text = StringResources.getString(R.string.Image)+"";
				} else if (message.file_inline.type == FileInlineObject.FileInlineType.Video) {
					chatMessage.text = StringResources.getString(R.string.Video)+"";
				} else if (message.file_inline.type == FileInlineObject.FileInlineType.Voice) {
					chatMessage.text = StringResources.getString(R.string.Voice)+"";
				} else if (message.file_inline.type == FileInlineObject.FileInlineType.Gif) {
					chatMessage.text = StringResources.getString(R.string.Gif)+"";
				} else if (message.file_inline.type == FileInlineObject.FileInlineType.Music) {
					chatMessage.text = StringResources.getString(R.string.music)+"";
				} else if (message.file_inline.type == FileInlineObject.FileInlineType.File) {
					// Generic files show their name when it is present instead of the file label.
					if (message.file_inline.file_name != null && !message.file_inline.file_name.isEmpty()) {
						chatMessage.text = message.file_inline.file_name;
					} else {
						chatMessage.text = StringResources.getString(R.string.File)+"";
					}
				}else {
					chatMessage.text = StringResources.getString(R.string.File)+"";
				}
			}
		} else if (message.type == RGHMessage.MessageTypeEnum.ContactMessage) {
			chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.Other;
			chatMessage.text = StringResources.getString(R.string.ContactMessage)+"";
		} else if (message.type == RGHMessage.MessageTypeEnum.Live) {
			String title = null;
			if (message.live_data != null) {
				if (message.live_data.title != null && !message.live_data.title.isEmpty()) {
					title = message.live_data.title;
				}
			}

			chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.Other;
			chatMessage.text =  StringResources.getString(R.string.ChatLive)+"";
			if (title != null) {
				// The live title follows the live label after a colon.
				chatMessage.text = chatMessage.text + ":" + title;
			}
		}else if(message.type == RGHMessage.MessageTypeEnum.MelvavioPost){
		    // A post caption is previewed like message text, clipped to 150 chars; without one a
		    // post label is formatted with the app name.
		    if(message.melvavio_post_data != null && message.melvavio_post_data.melvavioPost != null && message.melvavio_post_data.melvavioPost.caption != null && !message.melvavio_post_data.melvavioPost.caption.isEmpty()){
                chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.Text;
                if(message.melvavio_post_data.melvavioPost.caption.length() < 150)
                chatMessage.text = message.melvavio_post_data.melvavioPost.caption;
                else
                    chatMessage.text = message.melvavio_post_data.melvavioPost.caption.substring(0,150) ;
            }else{

                chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.Other;
                chatMessage.text = StringResources.getFormattedString(R.string.MelvavioPost,
                        StringResources.getString(R.string.MelvavioNameFarsi)).toString();
            }
        }
		else if(message.type == RGHMessage.MessageTypeEnum.Call) {
			chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.Other;
			chatMessage.text = StringResources.getString(R.string.call)+"";

		}
		else if(message.type == RGHMessage.MessageTypeEnum.MelvavioStory) {
			chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.Other;
			chatMessage.text = StringResources.getString(R.string.Story)+"";
		}
		else if(message.type == RGHMessage.MessageTypeEnum.Poll2) {
			if(message.poll != null && message.poll.question != null && !message.poll.question.isEmpty()) {
				chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.Other;
				chatMessage.text = "\ud83d\udcca "+message.poll.question;
			}
			else {
				chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.Other;
				chatMessage.text ="\ud83d\udcca " +  StringResources.getString(R.string.poll);
			}
		}
		else if(message.type == RGHMessage.MessageTypeEnum.Location) {
			chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.Other;
			chatMessage.text = StringResources.getString(R.string.Location)+"";
		}
		else if(message.type == RGHMessage.MessageTypeEnum.LiveLocation) {
			chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.Other;
			chatMessage.text =StringResources.getString(R.string.LiveLocation)+"";
		}
		else if(message.type == RGHMessage.MessageTypeEnum.Sticker) {
			chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.Other;
			// A sticker's emoji character, when present, comes before the sticker label with a
			// space between.
			String text_sticker = "";
			if(message.sticker != null){
				if(message.sticker.emoji_character != null) {
					text_sticker += message.sticker.emoji_character + " ";
				}
			}
			chatMessage.text = text_sticker + StringResources.getString(R.string.StickerMessage);
		}
		else {
			// Messages matching nothing above preview as empty text.
			chatMessage.type = ChatObject.ChatMessage.ChatMessageTypeEnum.Text;
			chatMessage.text = "";
		}
		return chatMessage;
	}
	/**
	 * Despite the name, it sets keypadHeight: per row, the widest label plus dp(4), plus dp(12),
	 * times the button count, plus dp(5) between buttons, keeping the largest row. At density 2 a
	 * row of 3 with a 100 px widest label gives (108 + 24) * 3 + 10 * 2 = 416. It also rebuilds
	 * keypadKey.
	 */
	public void computeKeypadWidth() {
		keypadHeight = 0;
		if (ThemeUtils.keypadPaint == null) {
            // Without a keypad paint and no activity to initialise it from, the method returns
            // with keypadHeight 0 and keypadKey unchanged.
            if(ApplicationLoader.mainActivity == null){
                return;
            }
            ThemeUtils.init(ApplicationLoader.mainActivity);
        }
		if (keypadKey == null) {
			keypadKey = new StringBuilder();
		} else {
			keypadKey.setLength(0);
		}
		KeyPadObject markup = message.inline_keypad;
		if (markup != null && markup.rows != null) {
			for (int a = 0; a < message.inline_keypad.rows.size(); a++) {
				TL_keyboardButtonRow row = message.inline_keypad.rows.get(a);
				int maxButtonSize = 0;
				int size = row.buttons.size();
				for (int b = 0; b < size; b++) {
					KeyboardButton button = row.buttons.get(b);
					keypadKey.append(a).append(b);
					if (button.button_text == null) {
						// A missing label is written back into the shared button as "-" so it can
						// still be measured.
						button.button_text = "-";
					}
					CharSequence title = Emoji.replaceEmoji(button.button_text, ThemeUtils.keypadPaint.getFontMetricsInt(), AndroidUtilities.dp(15), false);
					StaticLayout staticLayout = new StaticLayout(title, ThemeUtils.keypadPaint, AndroidUtilities.dp(2000), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
					if (staticLayout.getLineCount() > 0) {
						float width = staticLayout.getLineWidth(0);
						float left = staticLayout.getLineLeft(0);
						// A leading offset is subtracted when the line does not start at the left
						// edge.
						if (left < width) {
							width -= left;
						}
						maxButtonSize = Math.max(maxButtonSize, (int) Math.ceil(width) + AndroidUtilities.dp(4));
					}
				}
				keypadHeight = Math.max(keypadHeight, (maxButtonSize + AndroidUtilities.dp(12)) * size +
						AndroidUtilities.dp(5) * (size - 1));
			}
		}
	}

	/**
	 * Picks the name shown with a message, trying in order: the performer for music, the forward
	 * source (the localized you string when it is the current user), the hidden-forward title, a
	 * fixed literal for the current user's own messages, the author object's title, and the cached
	 * chat title for user or channel authors; otherwise an empty string.
	 */
	public String getSenderName() {
		if(messageKind == 14){
			// Music documents built by initFromMessage hold one Audio attribute, so index 0 is it;
			// an empty performer gives the unknown-artist string.
			FileMessageInfo document = message.file_inline.document;
			if (document != null && document.attributes.size() > 0) {
				DocumentAttribute audioInfo = document.attributes.get(0);
				String musicTitle;
				if (audioInfo.performer != null && audioInfo.performer.length() != 0) {
					musicTitle = audioInfo.performer;
				}  else {
					musicTitle = StringResources.getString(R.string.AudioUnknownArtist).toString();
				}
				return musicTitle;
			}
		}

		if(message.forwarded_from!=null){
			//forward messages

			if(AppPreferences.getInstance(accountIndex).getUser().user_guid.equals(message.forwarded_from.object_guid)){
				String title =StringResources.getString(R.string.you)+"";
				return title;
			}
			else if(message.forwarded_from.forwardAbsObject!=null){

				return message.forwarded_from.forwardAbsObject.getTitle();
			}


		}
		if(message.forwarded_no_link!=null){
			//forward hidden chat messages
			String title = message.forwarded_no_link.from_title+"";
			return title;
		}
		if (AppPreferences.getInstance(accountIndex).getUser().user_guid.equals(message.author_object_guid)) {
			// A fixed literal, not a resource lookup, is returned here.
			String title ="\u0634\u0645\u0627";
			return title;
		} else if (message.auhtorAbsObject != null) {
			return message.auhtorAbsObject.getTitle();
		} else if (message.author_object_guid != null) {
			// Falls back to MessengerManager2's chat cache; group entries found there are ignored.
			ChatListItem chatItem = MessengerManager2.getInstance(accountIndex).chatsByGuid.get(message.author_object_guid);
			if(chatItem != null && chatItem.chat.abs_object != null && (chatItem.chat.abs_object.type == ChatObject.ChatType.User || chatItem.chat.abs_object.type == ChatObject.ChatType.Channel))
			{
				String title = chatItem.title;
				return title;
			}
		}
		return "";
	}
	/**
	 * Each call overwrites the chat, kind, layout mode, reply id, display text, date fields and
	 * file flags for the given message.
	 */
	public void initFromMessage(String chatGuid, ChatObject.ChatType type, RGHMessage message) {
		this.chatGuid = chatGuid;
		this.chatType = type;
		messageKind = 0;
		layoutMode = 0;
		// Event messages use layout mode 1, which the media branches below reset to 0.
		if(message.type == RGHMessage.MessageTypeEnum.Event){
			layoutMode = 1;
		}


		this.message = message;
		this.replyToId = 0;
    	// The mime must be non-null for File attachments, since it is lowercased without a check.
    	if(message.file_inline != null && message.file_inline.type == FileInlineObject.FileInlineType.File) {
    		if(message.file_inline.mime.toLowerCase().equals("mp4") || message.file_inline.mime.toLowerCase().equals("mkv")){
    			isVideoFile = true;
			}
		}


		// The first matching test decides the kind; the media branches build FileMessageInfo
		// documents on file_inline so the audio, video and document helpers can read name, size,
		// thumbnail size and attributes.
		if (message.type == RGHMessage.MessageTypeEnum.ContactMessage) {
			messageKind = 12;
		} else if (message.type == RGHMessage.MessageTypeEnum.Sticker) {
			messageKind = 13;
		} else if (message.file_inline != null && message.file_inline.type == FileInlineObject.FileInlineType.Music) {
			// Music: the document's width field holds the file size, and one Audio attribute with
			// voice false carries duration, file name and performer.
			messageKind = 14;

			layoutMode = 0;
			message.file_inline.document = new FileMessageInfo();
			message.file_inline.document.width = (int) message.file_inline.size;
			message.file_inline.document.fileName = message.file_inline.file_name;
			documentInfo = message.file_inline.document;
			documentInfo.thumbnail = new MediaAttachment();
			documentInfo.thumbnail.height = message.file_inline.height;
			documentInfo.thumbnail.width = message.file_inline.width;
			DocumentAttribute documentAttribute = new DocumentAttribute();
			documentAttribute.duration = message.file_inline.time;
			documentAttribute.fileName = message.file_inline.file_name;
			documentAttribute.performer = message.file_inline.music_performer;
			documentAttribute.type = DocumentAttribute.Type.Audio;
			documentAttribute.voice = false;
			message.file_inline.document.attributes = new ArrayList<>();
			message.file_inline.document.attributes.add(documentAttribute);
			if(message.text != null){
				if(message.text.isEmpty()){
				}
			}

        } else if (( message.type == RGHMessage.MessageTypeEnum.Poll2 || message.type == RGHMessage.MessageTypeEnum.Poll) && message.poll != null) {

	        // Both poll types are normalised to Poll2 in the shared message, which
	        // updateMessageType maps to 17 again.
	        messageKind = 17;
            message.type = RGHMessage.MessageTypeEnum.Poll2;
	        pollOptionIds = new ArrayList<>();

        } else if (message.type == RGHMessage.MessageTypeEnum.Location) {
			messageKind = 4;
		} else if (message.file_inline != null && (message.file_inline.type == FileInlineObject.FileInlineType.Image)) {

			// Image: a single attachment pointing at the downloaded file path with the inline
			// size.
			layoutMode = 0;


			messageKind = 1;
			MediaAttachment photoSize = new MediaAttachment();
			photoSize.height = message.file_inline.height;
			photoSize.width = message.file_inline.width;
			photoSize.size = (int) message.file_inline.size;
			photoSize.path = message.file_inline.getDownloadedFile().getPath();
			mediaList = new ArrayList<>();
			mediaList.add(photoSize);

			if(message.text != null){
				if(message.text.isEmpty()){
				}
			}
		} else if(message.file_inline != null && (message.file_inline.type == FileInlineObject.FileInlineType.Voice)){

			layoutMode = 0;

			// Voice: one Audio attribute with voice true, its duration copied from time unchanged.
			messageKind = 2;
			message.file_inline.document = new FileMessageInfo();
			message.file_inline.document.width = (int) message.file_inline.size;
			message.file_inline.document.fileName = message.file_inline.file_name;
			documentInfo = message.file_inline.document;
			documentInfo.thumbnail = new MediaAttachment();
			documentInfo.thumbnail.height = message.file_inline.height;
			documentInfo.thumbnail.width = message.file_inline.width;
			DocumentAttribute documentAttribute = new DocumentAttribute();
			documentAttribute.duration = message.file_inline.time;

			documentAttribute.type = DocumentAttribute.Type.Audio;
			documentAttribute.voice = true;
			message.file_inline.document.attributes = new ArrayList<>();
			message.file_inline.document.attributes.add(documentAttribute);
			if(message.text != null){
				if(message.text.isEmpty()){
				}
			}
		} else if(message.file_inline != null && (message.file_inline.type == FileInlineObject.FileInlineType.Video)){

			layoutMode = 0;

			// Video: the attachment points at the thumbnail file, and the Video attribute's
			// duration is time divided by 1000, so 95000 becomes 95.
			messageKind = 3;

			message.file_inline.document = new FileMessageInfo();
			message.file_inline.document.width = (int) message.file_inline.size;
			message.file_inline.document.fileName = message.file_inline.file_name;

			MediaAttachment photoSize = new MediaAttachment();
			photoSize.height = message.file_inline.height;
			photoSize.width = message.file_inline.width;
			photoSize.size = (int) message.file_inline.size;
			photoSize.path = message.file_inline.getThumbnailFile().getPath();
			mediaList = new ArrayList<>();
			mediaList.add(photoSize);

			documentInfo = message.file_inline.document;
			documentInfo.thumbnail = new MediaAttachment();
			documentInfo.thumbnail.height = message.file_inline.height;
			documentInfo.thumbnail.width = message.file_inline.width;
			DocumentAttribute documentAttribute = new DocumentAttribute();
			documentAttribute.duration = message.file_inline.time / 1000;
			documentAttribute.height = message.file_inline.height;
			documentAttribute.width = message.file_inline.width;
			documentAttribute.type = DocumentAttribute.Type.Video;
			message.file_inline.document.attributes = new ArrayList<>();
			message.file_inline.document.attributes.add(documentAttribute);
			if(message.text != null){
				if(message.text.isEmpty()){
				}
			}
		} else if(message.file_inline != null && (message.file_inline.type == FileInlineObject.FileInlineType.Voice)){
			layoutMode = 0;
			messageKind = 2;
			message.file_inline.document = new FileMessageInfo();
			message.file_inline.document.width = (int) message.file_inline.size;
			message.file_inline.document.fileName = message.file_inline.file_name;
			documentInfo = message.file_inline.document;
			documentInfo.thumbnail = new MediaAttachment();
			documentInfo.thumbnail.height = message.file_inline.height;
			documentInfo.thumbnail.width = message.file_inline.width;
			DocumentAttribute documentAttribute = new DocumentAttribute();
			documentAttribute.duration = message.file_inline.time;
			documentAttribute.type = DocumentAttribute.Type.Audio;
			documentAttribute.voice = true;
			message.file_inline.document.attributes = new ArrayList<>();
			message.file_inline.document.attributes.add(documentAttribute);
			if(message.text != null){
				if(message.text.isEmpty()){
				}
			}
        } else if (message.file_inline != null && (message.file_inline.type == FileInlineObject.FileInlineType.Gif)) {
			layoutMode = 0;
			// GIF: built like video, with a Video-type attribute and time divided by 1000.
			messageKind = 8;
			message.file_inline.document = new FileMessageInfo();
			message.file_inline.document.width = (int) message.file_inline.size;
			message.file_inline.document.fileName = message.file_inline.file_name;
			MediaAttachment photoSize = new MediaAttachment();
			photoSize.height = message.file_inline.height;
			photoSize.width = message.file_inline.width;
			photoSize.size = (int) message.file_inline.size;
			photoSize.path = message.file_inline.getThumbnailFile().getPath();
			mediaList = new ArrayList<>();
			mediaList.add(photoSize);
			documentInfo = message.file_inline.document;
			documentInfo.thumbnail = new MediaAttachment();
			documentInfo.thumbnail.height = message.file_inline.height;
			documentInfo.thumbnail.width = message.file_inline.width;
			DocumentAttribute documentAttribute = new DocumentAttribute();
			documentAttribute.duration = message.file_inline.time / 1000;
			documentAttribute.height = message.file_inline.height;
			documentAttribute.width = message.file_inline.width;
			documentAttribute.type = DocumentAttribute.Type.Video;
			message.file_inline.document.attributes = new ArrayList<>();
			message.file_inline.document.attributes.add(documentAttribute);
			if(message.text != null){
				if(message.text.isEmpty()){
				}
			}
        } else if (message.file_inline != null && (message.message_id > 0 && message.type == RGHMessage.MessageTypeEnum.FileInline || message.type == RGHMessage.MessageTypeEnum.FileInlineCaption || message.message_id <= 0)) {
			// && binds before ||, so this takes a FileInline message with a positive id, any
			// FileInlineCaption, or any id of 0 or less, always with a file_inline present; the
			// shared file type is rewritten to File.
			messageKind = 9;
			documentInfo = new FileMessageInfo();
			documentInfo.fileName = message.file_inline.file_name;
			documentInfo.width = (int) message.file_inline.size;
			message.file_inline.document = documentInfo;
			message.file_inline.type = FileInlineObject.FileInlineType.File;
			if(message.text != null){
				if(message.text.isEmpty()){
				}
			}

        } else if (message.type == null && message.message_id > 0) {
			// A typeless message with a positive id has its text replaced by the localized
			// not-supported message.
			message.text = StringResources.getFormattedString(R.string.notSupportedMessage, StringResources.getString(R.string.AppNameFarsi)).toString();
        }
        // displayText is a SpannableString copy so later steps can add spans; a missing text
        // becomes an empty string.
        if(message.text != null){
        	this.displayText = new SpannableString(message.text);
        } else {
        	this.displayText = null;
        }
		if (displayText == null) {
			displayText = "";
		}

		// out is true when there is no author or the author is not the current user.
		String performer = message.author_object_guid;
		message.out = performer == null || !performer.equals(AppPreferences.getInstance(accountIndex).getUser().user_guid);

		// Runs after classification and can override messageKind, for example setting 16 for calls
		// or 101 for live messages left at 0 above.
		updateMessageType();
		// The payment row has to exist before computeKeypadWidth measures the keypad.
		addPaymentButton();
		computeKeypadWidth();

        // dateKey joins year, zero-based month and day of year with underscores; message.time is
        // in seconds, hence the * 1000.
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(message.time * 1000L);
        int year = calendar.get(Calendar.DAY_OF_YEAR);
        int yearN = calendar.get(Calendar.YEAR);
        int monthN = calendar.get(Calendar.MONTH);
        dateKey = String.format("%d_%02d_%02d", yearN, monthN, year);
        String.format("%d_%02d", yearN, monthN);

        timeText = PersianDateUtils.formatDate(message.time * 1000L);

        onPrepared(false);

        // Runs last so it sees the final kind and mediaList.
        updateFileState();

	}

    /**
     * Maps the message and file types to messageKind, first match wins; a file message matching
     * none keeps its current kind, such as 9 for generic files.
     */
    public void updateMessageType() {
		if (message.type == RGHMessage.MessageTypeEnum.Poll2) {
			messageKind = 17;
		} else if (message.type == RGHMessage.MessageTypeEnum.ContactMessage) {
			messageKind = 12;
		} else if (message.type == RGHMessage.MessageTypeEnum.Sticker) {
			messageKind = 13;
		} else if (message.type == RGHMessage.MessageTypeEnum.Call) {
			messageKind = 16;
		} else if (message.type == RGHMessage.MessageTypeEnum.Live) {
			messageKind = 101;
		} else if (message.type == RGHMessage.MessageTypeEnum.MelvavioPost) {
			messageKind = 102;
		} else if (message.type == RGHMessage.MessageTypeEnum.MelvavioStory) {
			messageKind = 103;
		} else if (message.type == RGHMessage.MessageTypeEnum.Location || message.type == RGHMessage.MessageTypeEnum.LiveLocation) {
			messageKind = 4;
		} else if (isGif()) {
			messageKind = 8;
		} else if (isTextMessage()) {
			messageKind = 0;
			// Empty text with no reply is replaced by the not-supported message.
			if (TextUtils.isEmpty(displayText) && replyToId == 0) {
				// not supported
				displayText = StringResources.getFormattedString(R.string.notSupportedMessage, StringResources.getString(R.string.AppNameFarsi)).toString();
			}
		} else if (message.file_inline.type == FileInlineObject.FileInlineType.Image) {
			// Reached only with a non-null file_inline, since isTextMessage covers the null case.
			messageKind = 1;
		} else if (message.file_inline.type == FileInlineObject.FileInlineType.Video) {
			messageKind = 3;
		} else if (isVoice()) {
			messageKind = 2;
		} else if (isMusic()) {
			messageKind = 14;
		}
	}

    public boolean isGif() {
        return isGifMessage(message);
    }

    public boolean isTextMessage() {
        return isTextOnly(message);
    }

    public String getTitle() {
        return getTitleOrTime(true);
    }

	/**
	 * send_state codes as read here: 0 queued, 1 sending, 2 uploading, 3 failed.
	 */
	public boolean isFailed() {
	    return  message.send_state == 3;
    }
	public boolean isUploading() {
	    return  message.send_state == 2;
    }
	public boolean isSending() {
	    return  message.send_state == 1;
    }
	public boolean isQueued() {
	    return  message.send_state == 0;
    }

    /**
     * Music returns the file name without a trailing .mp3 in any case, so "Song.MP3" gives "Song",
     * or the unknown-title string when empty; other kinds get the formatted message time.
     */
    public String getTitleOrTime(boolean mp3){
		if (messageKind == 14) {
            FileMessageInfo document = message.file_inline.document;
            if (document != null && document.attributes.size() > 0) {
                DocumentAttribute audioInfo = document.attributes.get(0);
                String title = audioInfo.fileName;
                if (title != null && title.toLowerCase().endsWith(".mp3")) {
                    title = title.substring(0, title.length() - 4);
                }
                if (title == null || title.length() == 0) {
                    title = StringResources.getStringWithKey("AudioUnknownTitle", R.string.AudioUnknownTitle);
                }
                return title;
            }
        }
        return NumberFormatter.format(TimeFormatter.formatTime(message.time));
    }
	/**
	 * Own messages use the account's full name, user and channel chats the cached chat title, and
	 * group messages the author's title, falling back to the cached chat title when there is no
	 * author object.
	 */
	public String getAuthorName(MessengerManager2.ChatInfo chat_info) {

		if (AppPreferences.getInstance(accountIndex).getUser().user_guid.equals(message.author_object_guid)) {
			String title = AppPreferences.getInstance(accountIndex).getUser().getFullName();
			return title;
		} else if (chat_info.type == ChatObject.ChatType.Channel || chat_info.type == ChatObject.ChatType.User) {
			return chat_info.cachedChat.title;
		} else if (chat_info.type == ChatObject.ChatType.Group) {
			if (message.auhtorAbsObject != null) {
				String title = message.auhtorAbsObject.getTitle();
				return title;
			}

		}
		return chat_info.cachedChat.title;
	}
	public String getUniqueFileName() {
		return message.file_inline.getUniqueName();
	}
	public boolean hasPinnedMessage() {
		return pinnedMessage != null;
	}

	/**
	 * Needs a document built by initFromMessage; the build flag makes every such document
	 * streamable, otherwise the first Video attribute's supportsStreaming decides.
	 */
	public boolean isStreamable() {
		FileMessageInfo document = getDocument();
		if (document == null) {
			return false;
		}
		if (BuildFlags.streamAllVideos) {
			return true;
		}
		for (int a = 0; a < document.attributes.size(); a++) {
			DocumentAttribute attribute = document.attributes.get(a);
			if (attribute.type == DocumentAttribute.Type.Video) {
				return attribute.supportsStreaming;
			}
		}
		return false;
	}

	public boolean isVideoFileMessage() {
		return isVideoFile;
	}

	public long getMessageId() {
		return message.message_id;
	}

	public boolean hasSticker() {
		return this.message.sticker != null;
	}

	/**
	 * out is set in initFromMessage to mean the author is not the current user, and both methods
	 * follow that meaning.
	 */
	public boolean isOutgoing() {
		return this.message.out;
	}
	public boolean isIncoming() {
		return !this.message.out;
	}

	public boolean isImage() {
		return this.message.file_inline != null && this.message.file_inline.type == FileInlineObject.FileInlineType.Image;

	}

	public String getChatGuid() {
		return chatGuid;
	}

	public boolean hasTextOrReply() {
		return isTextEnabled() || replyToId != 0;
	}

	public ChatObject.ChatType getChatType() {
		return chatType;
	}

    public boolean isForwarded() {
		return this.message.forwarded_from != null || this.message.forwarded_no_link != null;
    }

	public FileMessageInfo getDocument() {
		return this.documentInfo;
	}

	/**
	 * Raw inline time, not divided by 1000 as the video attributes are; needs file_inline.
	 */
	public int getDuration() {
		return this.message.file_inline.time;
	}

	/**
	 * Finds the first placeholder and substitutes the title of a ChatAbsObject or ChatListItem
	 * with newlines turned into spaces, spanning the inserted title with an ObjectGuidSpan. A
	 * ChatListItem carries an empty guid, and any other or null object gives an empty title with
	 * guid "0". Example: "un1 pinned" with title "Team\nA" yields "Team A pinned" with the span
	 * over 0 to 6.
	 */
	public CharSequence replacePlaceholder(CharSequence text, String placeholder, Object parentObject) {
		int index = TextUtils.indexOf(text, placeholder);

		if (index >=0) {
			String rep = "";
			String parentObject_guid = "0";
			if (parentObject instanceof ChatAbsObject){
				rep = ((ChatAbsObject) parentObject).getTitle();
				parentObject_guid = ((ChatAbsObject) parentObject).object_guid;
			}
			else if (parentObject instanceof ChatListItem){
				rep = ((ChatListItem) parentObject).title;
				parentObject_guid = "";
			}
			rep = rep.replace('\n', ' ');
			SpannableStringBuilder builder2 = new SpannableStringBuilder(TextUtils.replace(text, new String[]{placeholder}, new CharSequence[]{rep}));
			builder2.setSpan(new ObjectGuidSpan(""+parentObject_guid), index, index + rep.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return builder2;
		}

		return text;
	}

	/**
	 * Adds the mime as an extension unless the name already ends with it: "report" with pdf gives
	 * "report.pdf", while "report.pdf" stays as is.
	 */
	public String getFullFileName() {
        if (message != null && message.file_inline != null) {
            if (message.file_inline.file_name.endsWith("."+message.file_inline.mime)) {
                return message.file_inline.file_name;
            } else {
                return message.file_inline.file_name + "." + message.file_inline.mime;
            }
        }
        return "";
	}

	/**
	 * Replaces the placeholder with a comma-separated list of the titles found in the map, each
	 * entry getting an ObjectGuidSpan with its guid; guids missing from the map, or a null map,
	 * are left out, and if none remain the placeholder becomes empty.
	 */
	public CharSequence replaceUserList(CharSequence text, String placeholder, ArrayList<ObjectGuidType> objectGuidTypes, Map<String, ChatAbsObject> map_object_abs) {
		String key = placeholder;
		int index = TextUtils.indexOf(text, key);

		if (index >=0) {
			SpannableStringBuilder builder = new SpannableStringBuilder("");

			for (int i = 0; i < objectGuidTypes.size(); i++) {

				ChatAbsObject chatAbsObject = null;

				if (map_object_abs != null) {
					chatAbsObject = map_object_abs.get(objectGuidTypes.get(i).object_guid);
				}


				if (chatAbsObject != null) {
					String username= chatAbsObject.getTitle();
					int start = builder.length();

					if(builder.length() != 0){
						builder.append(", ");
					}

					builder.append(username);

					builder.setSpan(new ObjectGuidSpan(""+chatAbsObject.object_guid), start, start + username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			CharSequence builder2 = TextUtils.replace(text, new String[]{key}, new CharSequence[]{builder});
			return builder2;
		}

		return text;
	}

	/**
	 * Codes: 0 image, 1 voice, 2 video, 3 file, 4 anything else; needs file_inline.
	 */
	public int getMediaType() {
		if (message.file_inline.type == FileInlineObject.FileInlineType.Video) return 2;
		else if (isVoice()) return 1;
		else if (message.file_inline.type == FileInlineObject.FileInlineType.File) return 3;
		else if (message.file_inline.type == FileInlineObject.FileInlineType.Image) return 0;
		return 4;
	}

	public void resetLayoutFlag() {
	    layoutPrepared = false;
    }

    public void resetSwipe() {
        swipeOffset = 0;
        swipeDirection = 0;
        swipeVelocity = 0;
    }

	public boolean isMusic() {
	    return isMusicMessage(message);
    }

	/**
	 * Group and user chats are looked up in MessengerManager2's cache, users falling back to
	 * ContactsManager; other chat types give an empty string.
	 */
	public String getChatTitle() {
        if (getChatType() == ChatObject.ChatType.Group) {
            ChatListItem group = MessengerManager2.getInstance(accountIndex).chatsByGuid.get(getChatGuid());
            if (group != null) {
                return group.title;
            }
        } else if (getChatType() == ChatObject.ChatType.User) {
            ChatListItem group = MessengerManager2.getInstance(accountIndex).chatsByGuid.get(getChatGuid());
            if (group != null) {
                return group.title;
            } else {
                UserObject2 user = ContactsManager.getInstance(accountIndex).getUser(getChatGuid());
                if (user != null) {
                    return user.getName();
                }
            }
        }
        return "";
    }

	/**
	 * Sets displayText for event messages by event type, filling "un1" with the performer and
	 * "un2" with the affected member or new title; missing data, a missing type or an unhandled
	 * type leaves displayText as it was.
	 */
	public void updateEventText() {
		if (message.event_data == null) {
			return;
		}
		if (message.event_data.type == null) {
			return;
		}
		if (message.event_data.type == RGHMessage.EventType.CreateGroupVoiceChat) {
			// When the current account performed the event, the you-form strings without
			// placeholders are used.
			if (message.event_data.isPerformerMe(accountIndex)) {
				displayText = StringResources.getStringWithKey("ActionGroupCallStartedByYou", R.string.ActionGroupCallStartedByYou);
			} else {
				displayText = replacePlaceholder(StringResources.getStringWithKey("ActionGroupCallStarted", R.string.ActionGroupCallStarted), "un1", message.event_data.performer_object_abs);
			}
		} else if (message.event_data.type == RGHMessage.EventType.StopGroupVoiceChat) {
			String timeStr;
			int timeVal = message.event_data.group_voice_chat_duration;
			// Only the largest whole unit is shown: 90061 s reads as 1 day, 7500 s as 2 hours, 150
			// s as 2 minutes and 45 s as 45 seconds.
			int days = timeVal / 60 / 60 / 24;
			if (days > 0) {
				timeStr = "" + StringResources.getFormattedString(R.string.days, days);
			} else {
				int hours = timeVal / 60 / 60;
				if (hours > 0) {
					timeStr = "" + StringResources.getFormattedString(R.string.hours, hours);
				} else {
					int min = timeVal / 60;
					if (min > 0) {
						timeStr = "" + StringResources.getFormattedString(R.string.minute, min);
					} else {
						timeStr = "" + StringResources.getFormattedString(R.string.seconds, message.event_data.group_voice_chat_duration);
					}
				}
			}
			displayText = StringResources.getFormattedString(R.string.ActionGroupCallEnded, timeStr);
		} else if (message.event_data.type == RGHMessage.EventType.GroupCreated) {
			if (message.event_data.isPerformerMe(accountIndex)) {
				displayText = StringResources.getStringWithKey("ActionYouCreateGroup", R.string.ActionYouCreateGroup);
			} else {
				displayText = replacePlaceholder(StringResources.getStringWithKey("ActionCreateGroup", R.string.ActionCreateGroup), "un1", message.event_data.performer_object_abs);
			}
		} else if (message.event_data.type == RGHMessage.EventType.LeaveGroup) {
			// A leave event without a performer object leaves the text unchanged.
			if(message.event_data.performer_object != null) {
				if (message.event_data.performer_object.object_guid.equals(AppPreferences.getInstance(accountIndex).getUser().user_guid)) {
					displayText = StringResources.getStringWithKey("ActionYouLeftUser", R.string.ActionYouLeftUser);
				} else {
					displayText = replacePlaceholder(StringResources.getStringWithKey("ActionLeftUser", R.string.ActionLeftUser), "un1", message.event_data.performer_object_abs);
				}
			}
		} else if (message.event_data.type == RGHMessage.EventType.RemoveGroupMembers) {
			// An event with no affected members leaves the text unchanged.
			if (message.event_data.peer_objects == null || message.event_data.peer_objects.size() == 0) {
				return;
			}
			String user_guid = null;
			// A single member is named on their own; several go through replaceUserList.
			if (message.event_data.peer_objects.size() == 1) {
				user_guid = message.event_data.peer_objects.get(0).object_guid;
			}

			if (user_guid != null) {
				ChatAbsObject chatAbsObject = null;
				if (message.event_data.map_object_abs != null) {
					chatAbsObject = message.event_data.map_object_abs.get(user_guid);
				}

				// Removing oneself reads as leaving the group.
				if (user_guid.equals(message.event_data.performer_object.object_guid)) {
					if (message.event_data.isPerformerMe(accountIndex)) {
						displayText = StringResources.getStringWithKey("ActionYouLeftUser", R.string.ActionYouLeftUser);
					} else {
						displayText = replacePlaceholder(StringResources.getStringWithKey("ActionLeftUser", R.string.ActionLeftUser), "un1", message.event_data.performer_object_abs);
					}
				} else {
					if (message.event_data.isPerformerMe(accountIndex)) {
						displayText = replacePlaceholder(StringResources.getStringWithKey("ActionYouKickUser", R.string.ActionYouKickUser), "un2", chatAbsObject);
					} else if (user_guid.equals(AppPreferences.getInstance(accountIndex).getUser().user_guid)) {
						displayText = replacePlaceholder(StringResources.getStringWithKey("ActionKickUserYou", R.string.ActionKickUserYou), "un1", message.event_data.performer_object_abs);
					} else {
						displayText = replacePlaceholder(StringResources.getStringWithKey("ActionKickUser", R.string.ActionKickUser), "un2", chatAbsObject);
						displayText = replacePlaceholder(displayText, "un1", message.event_data.performer_object_abs);
					}
				}
			} else {
				if (message.event_data.isPerformerMe(accountIndex)) {
					displayText = replaceUserList(StringResources.getStringWithKey("ActionYouKickUser", R.string.ActionYouKickUser), "un2", message.event_data.peer_objects, message.event_data.map_object_abs);
				} else {
					displayText = replaceUserList(StringResources.getStringWithKey("ActionKickUser", R.string.ActionKickUser), "un2", message.event_data.peer_objects, message.event_data.map_object_abs);
					displayText = replacePlaceholder(displayText, "un1", message.event_data.performer_object_abs);
				}
			}
		} else if (message.event_data.type == RGHMessage.EventType.AddedGroupMembers) {
			if (message.event_data.peer_objects == null || message.event_data.peer_objects.size() == 0) {
				return;
			}
			String user_guid = null;
			if (message.event_data.peer_objects.size() == 1) {
				user_guid = message.event_data.peer_objects.get(0).object_guid;
			}

			if (user_guid != null) {
				ChatAbsObject chatAbsObject = null;
				if (message.event_data.map_object_abs != null) {
					chatAbsObject = message.event_data.map_object_abs.get(user_guid);
				}
				// Adding oneself uses the add-self strings.
				if (user_guid.equals(message.event_data.performer_object.object_guid)) {
					if (message.event_data.isPerformerMe(accountIndex)) {
						displayText = StringResources.getStringWithKey("ActionAddUserSelfYou", R.string.ActionAddUserSelfYou);
					} else {
						displayText = replacePlaceholder(StringResources.getStringWithKey("ActionAddUserSelf", R.string.ActionAddUserSelf), "un1", message.event_data.performer_object_abs);
					}
				} else {
					if (message.event_data.isPerformerMe(accountIndex)) {
						displayText = replacePlaceholder(StringResources.getStringWithKey("ActionYouAddUser", R.string.ActionYouAddUser), "un2", chatAbsObject);
					} else if (user_guid.equals(AppPreferences.getInstance(accountIndex).getUser().user_guid)) {
						displayText = replacePlaceholder(StringResources.getStringWithKey("ActionAddUserYou", R.string.ActionAddUserYou), "un1", message.event_data.performer_object_abs);
					} else {
						displayText = replacePlaceholder(StringResources.getStringWithKey("ActionAddUser", R.string.ActionAddUser), "un2", chatAbsObject);
						displayText = replacePlaceholder(displayText, "un1", message.event_data.performer_object_abs);
					}
				}
			} else {
				if (message.event_data.isPerformerMe(accountIndex)) {
					displayText = replaceUserList(StringResources.getStringWithKey("ActionYouAddUser", R.string.ActionYouAddUser), "un2", message.event_data.peer_objects, message.event_data.map_object_abs);
				} else {
					displayText = replaceUserList(StringResources.getStringWithKey("ActionAddUser", R.string.ActionAddUser), "un2", message.event_data.peer_objects, message.event_data.map_object_abs);
					displayText = replacePlaceholder(displayText, "un1", message.event_data.performer_object_abs);
				}
			}
		} else if (message.event_data.type == RGHMessage.EventType.JoinedGroupByLink) {
			if (message.event_data.isPerformerMe(accountIndex)) {
				displayText = StringResources.getStringWithKey("ActionInviteYou", R.string.ActionInviteYou);
			} else {
				displayText = replacePlaceholder(StringResources.getStringWithKey("ActionInviteUser", R.string.ActionInviteUser), "un1", message.event_data.performer_object_abs);
			}
		} else if (message.event_data.type == RGHMessage.EventType.PhotoUpdate) {
			if (chatType == ChatObject.ChatType.Channel) {
				displayText = StringResources.getStringWithKey("ActionChannelChangedPhoto", R.string.ActionChannelChangedPhoto);
			} else {
				if (message.event_data.isPerformerMe(accountIndex)) {
					displayText = StringResources.getStringWithKey("ActionYouChangedPhoto", R.string.ActionYouChangedPhoto);
				} else {
					displayText = replacePlaceholder(StringResources.getStringWithKey("ActionChangedPhoto", R.string.ActionChangedPhoto), "un1", message.event_data.performer_object_abs);
				}
			}
		} else if (message.event_data.type == RGHMessage.EventType.TitleUpdate) {
			if (chatType == ChatObject.ChatType.Channel) {
				// Title events replace every "un2" with the new title by plain string replacement;
				// only the group form without the current performer also spans the performer.
				displayText = StringResources.getStringWithKey("ActionChannelChangedTitle", R.string.ActionChannelChangedTitle).replace("un2", message.event_data.title);
			} else {
				if (message.event_data.isPerformerMe(accountIndex)) {
					displayText = StringResources.getStringWithKey("ActionYouChangedTitle", R.string.ActionYouChangedTitle).replace("un2", message.event_data.title);
				} else {
					displayText = StringResources.getStringWithKey("ActionChangedTitle", R.string.ActionChangedTitle).replace("un2", message.event_data.title);
					displayText = replacePlaceholder(displayText, "un1", message.event_data.performer_object_abs);
				}
			}
		} else if (message.event_data.type == RGHMessage.EventType.RemovePhoto) {
			if (chatType == ChatObject.ChatType.Channel) {
				displayText = StringResources.getStringWithKey("ActionChannelRemovedPhoto", R.string.ActionChannelRemovedPhoto);
			} else {
				if (message.event_data.isPerformerMe(accountIndex)) {
					displayText = StringResources.getStringWithKey("ActionYouRemovedPhoto", R.string.ActionYouRemovedPhoto);
				} else {
					displayText = replacePlaceholder(StringResources.getStringWithKey("ActionRemovedPhoto", R.string.ActionRemovedPhoto), "un1", message.event_data.performer_object_abs);
				}
			}
		} else if (message.event_data.type == RGHMessage.EventType.ChannelCreated) {
			displayText = StringResources.getStringWithKey("ActionCreateChannel", R.string.ActionCreateChannel);
		} else if (message.event_data.type == RGHMessage.EventType.PinnedMessageUpdated) {
			// A chat list item is passed as the fallback subject only in channels; in groups
			// setPinnedText gets null for it and uses the performer.
			Object groupOrChannel = null;
			if (chatType == ChatObject.ChatType.Channel) {
				groupOrChannel = MessengerManager2.getInstance(accountIndex).chatsByGuid.get(chatGuid);
			}
			setPinnedText(message.event_data.performer_object_abs, (ChatListItem) groupOrChannel);
		}
	}

	/**
	 * For messages with payment data, replaces any existing keypad rows with a single row holding
	 * one payment button labelled by the payment status. A status not listed leaves the label
	 * null, which computeKeypadWidth later writes as "-".
	 */
	public void addPaymentButton() {
		if (message.payment_data != null ) {
			if (message.inline_keypad == null) {
				message.inline_keypad = new KeyPadObject();
				message.inline_keypad.rows = new ArrayList<>();
			} else {
				if (message.inline_keypad.rows == null) {
					message.inline_keypad.rows = new ArrayList<>();
				}else{
                    message.inline_keypad.rows.clear();
                }
			}
			TL_keyboardButtonRow row = new TL_keyboardButtonRow();
			row.buttons = new ArrayList<>();
			KeyboardButton button = new KeyboardButton();
			if(message.payment_data.status == MessagePaymentDataObject.Status.Paid){
				button.button_text = StringResources.getString(R.string.Paind)+"";
			}
			else if(message.payment_data.status == MessagePaymentDataObject.Status.NotPaid){
				button.button_text = StringResources.getString(R.string.NotPaind)+"";
			}
			else if(message.payment_data.status == MessagePaymentDataObject.Status.Reversed){
				button.button_text = StringResources.getString(R.string.Reversed)+"";
			}
			else if(message.payment_data.status == MessagePaymentDataObject.Status.Expired){
				button.button_text = StringResources.getString(R.string.Expired)+"";
			}
			else if(message.payment_data.status == MessagePaymentDataObject.Status.InProgress){
				button.button_text = StringResources.getString(R.string.PaymentInProgress)+"";
			}
			else if(message.payment_data.status == MessagePaymentDataObject.Status.Ready){
				// Ready shows the pay label, the formatted total and a currency label.
				button.button_text = StringResources.getString(R.string.Pay) + " " + NumberFormatter.format(NumberUtils.normalizeNumber("" + message.payment_data.total_amount)) + " " + StringResources.getString(R.string.Toman);
			}

			button.type = MiniFunctionModels.ButtonType.Payment;
			row.buttons.add(button);
			message.inline_keypad.rows.add(row);
		}
	}
}
