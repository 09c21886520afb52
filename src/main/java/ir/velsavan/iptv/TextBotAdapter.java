/*
 * Presents bot buttons as plain text cells, where the text view itself carries the selection
 * border: blue when selected, white otherwise.
 */
package ir.velsavan.iptv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.melvavio.main.R;

import ir.jallavan.messenger.AndroidUtilities;
import ir.velsavan.iptv.model.BotButtonObject;
import presenter.PresenterItem;

public class TextBotAdapter extends PresenterItem<BotButtonObject.BotButtonSimpleObject, TextBotAdapter.TextBotHolder> {


    public TextBotAdapter(Context context) {
        super(context);
    }

    @Override
    public TextBotHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_bot_text, parent, false);
        return new TextBotHolder(view);
    }

    @Override
    public void onBindViewHolder(TextBotHolder holder, BotButtonObject.BotButtonSimpleObject messageObject) {
        super.onBindViewHolder(holder, messageObject);

        holder.textView.setText(messageObject.text);
        // Both branches set a background, so a recycled cell drops an earlier selection.
        if (messageObject.presenterIsSelected) {
            holder.textView.setBackgroundResource(R.drawable.shape_white_with_blue_border);
        } else {
            holder.textView.setBackgroundResource(R.drawable.shape_white_border);
        }
        // This runs after the background is set because setBackgroundResource can replace the
        // padding with the drawable's own. It fixes AndroidUtilities.dp(8f) at top and bottom and
        // zero at the sides.
        holder.textView.setPadding(0, AndroidUtilities.dp(8f), 0, AndroidUtilities.dp(8f));
    }


    public static class TextBotHolder extends PresenterItem.BaseViewHolder<BotButtonObject.BotButtonSimpleObject> {

        TextView textView;

        public TextBotHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }
}
