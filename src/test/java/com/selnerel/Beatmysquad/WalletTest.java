/*
 * Checks the wallet screens against one signed-in user's server state: balances on WalletActivity,
 * adding cash through AddCashActivity, OffersActivity and PaymentActivity, withdrawing winnings
 * through WithdrawCashActivity, and the TransactionActivity list. The @Before method signs in
 * before every test. The user's server fields are changed or read directly to set up, and to
 * confirm, what the screens did.
 */
package com.selnerel.Beatmysquad;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.selnerel.Beatmysquad.Activity.AddCashActivity;
import com.selnerel.Beatmysquad.Activity.HomeActivity;
import com.selnerel.Beatmysquad.Activity.OffersActivity;
import com.selnerel.Beatmysquad.Activity.PaymentActivity;
import com.selnerel.Beatmysquad.Activity.TransactionActivity;
import com.selnerel.Beatmysquad.Activity.WalletActivity;
import com.selnerel.Beatmysquad.Activity.WithdrawCashActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import fantasyserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WalletTest extends ScreenTest {
    private static final String MOBILE = "9876543210";

    @Before
    public void signIn() {
        // This method takes no parameter, so signIn(MOBILE) resolves to a one-argument method
        // rather than recursing.
        signIn(MOBILE);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private State.User user() {
        return server.state().user(MOBILE);
    }

    @Test
    public void walletShowsBalancesFromUserinfoAndRefreshesOnResume() {
        // The controller is kept so the same activity can be paused and resumed.
        ActivityController<WalletActivity> controller = Robolectric.buildActivity(WalletActivity.class).setup();
        WalletActivity wallet = controller.get();
        // The total is deposit 500 + winnings 250 + bonus 100 = 850.0; only the total is shown
        // with a decimal.
        waitFor(() -> text(wallet, R.id.totalBalance).equals("₹850.0"));
        assertEquals("₹500", text(wallet, R.id.depositBalance));
        assertEquals("₹250", text(wallet, R.id.winningBalance));
        assertEquals("₹100", text(wallet, R.id.bonusBalance));

        user().winning = 50; // spent elsewhere meanwhile
        // Resuming picks up the lowered winnings: 500 + 50 + 100 = 650.0.
        controller.pause().resume();
        waitFor(() -> text(wallet, R.id.totalBalance).equals("₹650.0"));
        assertEquals("₹50", text(wallet, R.id.winningBalance));
    }

    @Test
    public void addCashChecksAmountShowsOffersAndCreditsThePayment() {
        AddCashActivity add = launch(AddCashActivity.class);
        EditText amount = add.findViewById(R.id.amount);
        amount.setText("5");
        add.findViewById(R.id.btnAddCash).performClick();
        // Checked on tap before anything is sent: 5 is below the ₹10 minimum.
        assertEquals("Please enter amount of at least ₹10", amount.getError().toString());

        View viewOffers = add.findViewById(R.id.viewOffers);
        // The offers link appears only once offers have loaded, and the list then holds 2 entries.
        waitFor(() -> viewOffers.getVisibility() == View.VISIBLE);
        viewOffers.performClick();
        OffersActivity offers = next(add, OffersActivity.class);
        assertEquals(2, ((RecyclerView) offers.findViewById(R.id.offers)).getAdapter().getItemCount());
        waitFor(() -> texts(offers).contains("Quick top-up"));

        amount.setText("200");
        add.findViewById(R.id.btnAddCash).performClick();
        PaymentActivity pay = next(add, PaymentActivity.class);
        assertEquals("₹200", text(pay, R.id.amount));
        assertTrue(text(pay, R.id.orderID).startsWith("ORD"));
        pay.findViewById(R.id.btnSubmit).performClick();
        // Without a transaction ID the payment is not submitted and a message is shown instead.
        assertTrue(texts(pay).contains("Please enter your transaction ID"));

        ((EditText) pay.findViewById(R.id.transactionID)).setText("UPI4455");
        pay.findViewById(R.id.btnSubmit).performClick();
        waitFor(pay::isFinishing);
        // 700 is the 500 deposit plus the 200 paid, and the ID is on the user's first transaction
        // record.
        assertEquals(700, user().balance, 0.001);
        assertEquals("UPI4455", server.state().transactions(MOBILE).get(0).transaction_id);
    }

    @Test
    public void withdrawChecksAmountInOrderThenReducesWinnings() {
        HomeActivity home = launch(HomeActivity.class);
        // Both tabs and the profile name show that Home has loaded before the drawer's wallet
        // entry is tapped.
        waitFor(() -> ((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount() == 2
                && text(home, R.id.userName_sidelist).equals("RahulXI"));
        home.findViewById(R.id.wallet).performClick();
        WalletActivity wallet = next(home, WalletActivity.class);
        wallet.findViewById(R.id.btnWithdraw).performClick();
        WithdrawCashActivity withdraw = next(wallet, WithdrawCashActivity.class);
        // The available balance shown is the winnings (₹250), not the total.
        assertEquals("₹250", text(withdraw, R.id.availableBalance));

        EditText amount = withdraw.findViewById(R.id.amount);
        // Each case expects the first check it fails: empty, below 100, above 10000, a value
        // beyond int range that still gets the upper-limit message, then 300 against 250
        // available.
        String[][] refused = {{"", "Please enter amount first"}, {"50", "Please enter amount greater than ₹100"},
                {"20000", "Please enter amount less than ₹10000"}, {"99999999999", "Please enter amount less than ₹10000"}, {"300", "Insufficient Balance"}};
        for (String[] c : refused) {
            amount.setText(c[0]);
            withdraw.findViewById(R.id.btnWithdraw).performClick();
            assertEquals(c[1], amount.getError().toString());
        }
        amount.setText("200");
        withdraw.findViewById(R.id.btnWithdraw).performClick();
        waitFor(() -> texts(withdraw).contains("Withdraw request of ₹200 submitted"));
        // 250 - 200 leaves 50 in winnings, with exactly one Withdraw Request recorded.
        assertEquals(50, user().winning, 0.001);
        assertEquals(1, server.state().transactions(MOBILE).stream().filter(t -> t.type.equals("Withdraw Request")).count());
    }

    @Test
    public void transactionsListTheUsersTransactions() {
        WalletActivity wallet = launch(WalletActivity.class);
        wallet.findViewById(R.id.btnTransactions).performClick();
        TransactionActivity list = next(wallet, TransactionActivity.class);
        waitFor(() -> texts(list).contains("TXN101"));
        String shown = texts(list);
        // TXN101 shows the list has loaded; rows carry type names and amounts with a space after
        // ₹, and the empty-state view stays hidden.
        assertTrue(shown, shown.contains("Cash Added") && shown.contains("₹ 500") && shown.contains("Signup Bonus"));
        assertEquals(View.GONE, list.findViewById(R.id.noData).getVisibility());
    }
}
