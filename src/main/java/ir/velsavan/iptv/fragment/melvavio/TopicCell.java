/*
 * Styles a TextView as a centred, single-line chip. setTopicObject stores the topic, shows its
 * title and gives the chip a freshly built rounded background.
 */
package ir.velsavan.iptv.fragment.melvavio;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import ir.jallavan.messenger.AndroidUtilities;
import ir.jallavan.rghapp.ThemeUtils;
import ir.velsavan.iptv.model.Melvavio;

/**
 * One topic of the explore grid's topic strip: its title in a rounded outline; the main topic is
 * filled.
 */
public class TopicCell extends TextView {

    /** The topic shown, handed to the grid that a tap opens. */
    public Melvavio.ExploreTopicObject topic;

    public TopicCell(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        setSingleLine(true);
        setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
    }

    /**
     * The topic must not be null, since its title and is_main are read directly.
     */
    public void setTopicObject(Melvavio.ExploreTopicObject topic) {
        this.topic = topic;
        setText(topic.title);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AndroidUtilities.dp(6));
        int gray = ThemeUtils.getColor("melvavioGrayColor");
        background.setStroke(AndroidUtilities.dp(1), gray);
        // Main topics are filled with the same grey as the 1dp outline, so the outline blends into
        // the fill; other topics keep a transparent centre.
        if (topic.is_main) {
            background.setColor(gray);
        }
        setBackground(background);
    }
}
