/*
 * Tests binding a bank card from the mine page. A fresh user's card list starts empty; the add
 * button leads to a pay-password screen, then to the real-name screen and the bind screen, and the
 * bound card then shows in a newly opened list. The other tests check that a short or wrong pay
 * password, empty or malformed fields and a card already bound are refused with a toast and no
 * next screen. Effects are checked both on screen and through the card answer of userCall, so each
 * bind is seen in the server's data.
 */
package com.jalbeno.kpmarket;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbeno.kpmarket.activity.BandBankCardActivity;
import com.jalbeno.kpmarket.activity.CertificationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J38: bank cards, listed and bound after the pay password and the real-name step. */
public class BankCardTest extends MineFixture {

    /** Each card row as "bank|type|number". */
    static List<String> cards(Activity bankCards) {
        // Rows are built through the adapter rather than read from the list's children, so every
        // card is read even if not laid out; the three texts are joined with | so one string
        // compares a whole row.
        ListView lv = (ListView) bankCards.findViewById(R.id.bank_card_list);
        List<String> l = new ArrayList<>();
        ListAdapter ad = lv.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            android.view.View row = ad.getView(i, null, lv);
            l.add(text(row, R.id.bank_card_name) + "|" + text(row, R.id.bank_card_type) + "|" + text(row, R.id.bank_card_num));
        }
        return l;
    }

    static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The wait ends once the list has an adapter, so cards() never reads a list without one; it
     * fails after the 10 s limit of waitFor.
     */
    static Activity openBankCards() throws Exception {
        final Activity a = open(clickInMine(R.id.my_card));
        waitFor(() -> ((ListView) a.findViewById(R.id.bank_card_list)).getAdapter() != null);
        return a;
    }

    /** Types the pay password digit by digit, as the keyboard does, and presses 下一步. */
    static void enterPayPassword(Activity auth, String digits) {
        EditText edit = (EditText) auth.findViewById(R.id.sdk2_pwd_edit_simple);
        // Appends each digit on its own, so the field changes once per digit as it does with key
        // presses, rather than once for the whole string.
        for (char c : digits.toCharArray()) {
            edit.append(String.valueOf(c));
        }
        auth.findViewById(R.id.authen_next_button).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void aCardBoundThroughPayPasswordAndRealNameIsListed() throws Exception {
        loginFreshUser();
        Activity bankCards = openBankCards();
        assertEquals("银行卡", ((TextView) bankCards.findViewById(R.id.title_center_text)).getText().toString());
        // A fresh user starts with no cards, so the single row expected at the end can only come
        // from this bind.
        assertEquals(0, cards(bankCards).size());

        bankCards.findViewById(R.id.add_bank_card).performClick();
        final Activity auth = open(shadowOf(bankCards).getNextStartedActivity());
        enterPayPassword(auth, "123456");
        final Intent[] next = new Intent[1];
        // The next screen starts only after the password answer lands, hence the wait; the array
        // lets the lambda keep the intent it took, since getNextStartedActivity hands each started
        // intent out once.
        waitFor(() -> (next[0] = shadowOf(auth).getNextStartedActivity()) != null);
        Activity certification = open(next[0]);
        assertEquals(CertificationActivity.class, certification.getClass());
        type(certification, R.id.certify_name_edit, "李四");
        type(certification, R.id.certify_pass_edit, "330106199202023456");
        certification.findViewById(R.id.certify_next_button).performClick();

        Activity band = open(shadowOf(certification).getNextStartedActivity());
        assertEquals("李四", ((TextView) band.findViewById(R.id.band_bank_name_text)).getText().toString());
        type(band, R.id.band_bank_card_edit, "6227000000005678");
        type(band, R.id.band_bank_phone_edit, "13712345678");
        band.findViewById(R.id.band_bank_card_button).performClick();
        // Waits on the server's card list, since the bind ends with a request; the list screen is
        // then opened anew so it loads the new card.
        waitFor(() -> userCall("card").getAsJsonObject("data").getAsJsonArray("cards").size() == 1);

        // The bank name and the type 1 in the row were typed in no field, so they come from the
        // card data the list loaded.
        assertEquals(Arrays.asList("建设银行|1|6227000000005678"), cards(openBankCards()));
    }

    @Test
    public void aWrongOrShortPayPasswordIsRefused() throws Exception {
        loginFreshUser();
        Activity bankCards = openBankCards();
        bankCards.findViewById(R.id.add_bank_card).performClick();
        Intent toAuth = shadowOf(bankCards).getNextStartedActivity();

        // The same intent opens two screens in turn, one for the short password and one for the
        // wrong one, so each starts from an empty field.
        Activity shortOne = open(toAuth);
        enterPayPassword(shortOne, "12345");
        // The short password is refused with no wait, unlike the wrong one, which needs waitToast
        // because its answer arrives later.
        assertEquals("请输入六位支付密码", ShadowToast.getTextOfLatestToast());

        final Activity wrong = open(toAuth);
        enterPayPassword(wrong, "654321");
        waitToast("支付密码错误");
        // Neither refusal may start the next step, on either screen.
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertNull(shadowOf(shortOne).getNextStartedActivity());
    }

    @Test
    public void emptyOrWrongFieldsAndAnAlreadyBoundCardAreRefused() throws Exception {
        loginFreshUser();
        // Opens the real-name screen directly, without the pay-password step, to test its own
        // field checks.
        Activity certification = open(new Intent(RuntimeEnvironment.getApplication(), CertificationActivity.class));
        certification.findViewById(R.id.certify_next_button).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(certification, R.id.certify_name_edit, "李四");
        certification.findViewById(R.id.certify_next_button).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(certification).getNextStartedActivity());

        // The bind screen takes the holder's name and ID number as extras, the form in which the
        // first test reaches it.
        Intent toBand = new Intent(RuntimeEnvironment.getApplication(), BandBankCardActivity.class)
                .putExtra("name", "李四").putExtra("card", "330106199202023456");
        Activity band = open(toBand);
        band.findViewById(R.id.band_bank_card_button).performClick();
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
        type(band, R.id.band_bank_card_edit, "6222020000009999");
        // Ten digits, one short of the eleven-digit number typed later, so the phone check refuses
        // it.
        type(band, R.id.band_bank_phone_edit, "1371234567");
        band.findViewById(R.id.band_bank_card_button).performClick();
        assertEquals("请检查手机号", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server: the card list is still empty.
        assertEquals(0, userCall("card").getAsJsonObject("data").getAsJsonArray("cards").size());

        type(band, R.id.band_bank_phone_edit, "13712345678");
        band.findViewById(R.id.band_bank_card_button).performClick();
        waitFor(() -> userCall("card").getAsJsonObject("data").getAsJsonArray("cards").size() == 1);
        // A second press with the same card number, after the first bind has landed, is answered
        // with the already-bound toast.
        band.findViewById(R.id.band_bank_card_button).performClick();
        waitToast("该银行卡已绑定");
    }
}
