/*
 * Picks one of two server calls from a ListInput and turns either reply into a flat row list for
 * its Callback. The purchase path copies the reply's items into a new GetListOutput and sets its
 * total to the row count. The banner path keeps the server's GetListOutput and only filters its
 * rows. Failures of either call go straight to onFailure.
 */
package ir.velsavan.iptv.helper;

import android.content.Context;

import java.util.ArrayList;

import app.network.NetworkApi;
import org.jallavan.messenger.voip.ui.UserConfig;
import ir.velsavan.iptv.model.GetListInput;
import ir.velsavan.iptv.model.GetListOutput;
import ir.velsavan.iptv.model.GetListPayInput;
import ir.velsavan.iptv.model.GetListPayOutput2;
import ir.velsavan.iptv.model.ListInput;
import presenter.ListItem;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Loads one list of the content server for a ListInput and hands its rows to a Callback on the
 * main thread. A list for a mobile number (ListInput.mobile) is a purchase list (getListPay): its
 * kind names the operators, one operator's periods or one period's packages. Any other list is a
 * banner list named by its view tag (getList), fetched from first_index to last_index (1-based).
 */
public class ListLoader {

    /** Hears the rows of a loaded list (with the reply as a GetListOutput), or a failure. */
    public interface Callback {
        void onResponse(ArrayList<? extends ListItem> list, GetListOutput output);

        void onFailure(Throwable t);
    }

    public void load(Context context, ListInput input, final Callback callback) {
        // Requests go through the API of the currently selected account.
        NetworkApi api = NetworkApi.getInstance(UserConfig.selectedAccount);
        if (input.mobile != null) {
            GetListPayInput payInput = new GetListPayInput();
            payInput.service_type = input.view_tag;
            payInput.operator_id = input.mobile;
            api.getListPay(payInput, new NetworkApi.NetworkCallback() {
                @Override
                public void onResponse(Call call, Response response) {
                    GetListPayOutput2 reply = (GetListPayOutput2) response.body();
                    GetListOutput<ListItem> output = new GetListOutput<>();
                    // A reply without a result yields an empty list with total 0.
                    if (reply.result != null) {
                        output.list.addAll(reply.result.items);
                    }
                    output.total_count = output.list.size();
                    callback.onResponse(output.list, output);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    callback.onFailure(t);
                }
            });
            return;
        }
        GetListInput listInput = new GetListInput();
        listInput.type = input.view_tag;
        // The 1-based inclusive range becomes an offset and a count: first 21 and last 40 give
        // start 20 and limit 20, and a last index below the first gives limit 0.
        listInput.start_index = Math.max(0, input.first_index - 1);
        listInput.limit = Math.max(0, input.last_index - input.first_index + 1);
        api.getBannerList(listInput, new NetworkApi.NetworkCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                GetListOutput<?> output = (GetListOutput<?>) response.body();
                ArrayList<ListItem> rows = new ArrayList<>();
                for (Object row : output.list) {
                    // Rows that are not ListItems are skipped, so callers may get fewer rows than
                    // the reply holds.
                    if (row instanceof ListItem) {
                        rows.add((ListItem) row);
                    }
                }
                callback.onResponse(rows, output);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }
}
