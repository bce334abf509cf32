/*
 * Exercises the receiving-address screen: loading behind a dialog, the province and city picker,
 * the submit checks and an address kept in preferences. open waits for the loading dialog to close
 * before any field is read. pickCity turns the province wheel through NumberPicker's private
 * setValueInternal with notification on, so the screen's value-change listener runs as on a real
 * scroll. The stored address is shown split at its first space into city and street.
 */
package com.mirovan.app;

import android.app.Activity;
import android.app.Dialog;
import android.widget.*;

import com.mirovan.app.activity.ReceiveAddress;
import com.mirovan.app.utils.Preference;
import com.mirovan.stub.AppStart;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import static com.mirovan.app.TaskDetailTest.text;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReceiveAddressTest {

    private static ReceiveAddress open() {
        ReceiveAddress a = Robolectric.buildActivity(ReceiveAddress.class).setup().get();
        // The dialog shown during setup is the loading one; its closing marks the answer.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(AppStart.idleUntil(() -> !loading.isShowing(), 10000)); // answered
        return a;
    }

    private static String fields(ReceiveAddress a) {
        // Joined with | so an empty screen reads "|||".
        return text(a, R.id.et_contact) + "|" + text(a, R.id.et_phone) + "|" + text(a, R.id.tv_city) + "|" + text(a, R.id.et_detail_address);
    }

    static void set(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** City picker: province wheel turned (as the wheel does), confirmed. */
    static void pickCity(Activity a, int turns) {
        a.findViewById(R.id.rela_city).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPicker province = (NumberPicker) d.findViewById(R.id.np_province);
        ReflectionHelpers.callInstanceMethod(province, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, province.getValue() + turns),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Confirming closes the picker and writes province, city and district into tv_city.
        d.findViewById(R.id.tv_sure).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void addAddressThenServerAnswersIt() {
        AppStart.host();
        SignIn.as("13710000021");
        ReceiveAddress a = open();
        assertEquals("|||", fields(a)); // no address: 402
        pickCity(a, 0);
        assertEquals("上海市黄浦区", text(a, R.id.tv_city)); // city once: equals the province
        // One turn moves to the next province, and its first city and district follow.
        pickCity(a, 1);
        assertEquals("江苏省南京市玄武区", text(a, R.id.tv_city));
        set(a, R.id.et_contact, "钱七");
        set(a, R.id.et_phone, "13710000021");
        set(a, R.id.et_detail_address, "中山路1号 2楼");
        a.findViewById(R.id.tv_commit).performClick();
        assertTrue(AppStart.idleUntil(a::isFinishing, 10000));
        // Reopening the screen reads the saved address back, with the street's inner space kept.
        assertEquals("钱七|13710000021|江苏省南京市玄武区|中山路1号 2楼", fields(open()));
    }

    private static void submit(ReceiveAddress a, String fault) {
        // Resetting first lets the count prove that each press shows exactly one toast, for the
        // first failed check.
        ShadowToast.reset();
        a.findViewById(R.id.tv_commit).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(fault, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitChecksFieldsInOrder() {
        AppStart.host();
        SignIn.as("13710000022");
        ReceiveAddress a = open();
        // Each step fills the field the previous toast named. The seven-digit phone is refused
        // only after every other field is filled, so the format check comes last.
        submit(a, "请输入联系人！");
        set(a, R.id.et_contact, "钱七");
        submit(a, "请输入手机号码！");
        set(a, R.id.et_phone, "1371000");
        submit(a, "请输入地址！");
        pickCity(a, 0);
        submit(a, "请输入详细地址！");
        set(a, R.id.et_detail_address, "人民路1号");
        submit(a, "您输入的手机号码不正确！");
        assertFalse(a.isFinishing());
    }

    @Test
    public void storedAddressShownSplit() {
        AppStart.host();
        SignIn.as("13710000023");
        // Key and value pairs written straight to preferences. The first space of the address
        // separates city from street; later spaces stay in the street.
        String[] stored = {"userNames", "孙八", "userPhone", "13710000023", "address", "浙江省杭州市西湖区 文三路1号 3楼"};
        for (int i = 0; i < stored.length; i += 2) {
            Preference.saveStringPreferences(RuntimeEnvironment.getApplication(), stored[i], stored[i + 1]);
        }
        assertEquals("孙八|13710000023|浙江省杭州市西湖区|文三路1号 3楼", fields(open()));
    }
}
