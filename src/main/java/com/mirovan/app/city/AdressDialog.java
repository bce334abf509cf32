/*
 * Three linked NumberPickers for province, city and district, built from a JSON asset. builder()
 * must run before any other method. It creates the Dialog, parses the asset and preselects the
 * province and city whose name matches the constructor's city. It also wires the pickers so that a
 * province change resets city and district to their first entries and a city change resets the
 * district. The getters map the pickers' current indexes back into the same JSON. The confirm
 * button calls the listener before dismissing, so the listener can still call those getters.
 */
package com.mirovan.app.city;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mirovan.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 省市区选择对话框，数据来自 assets/city.json：
 * [{"name": 省, "city": [{"name": 市, "area": [区, ...]}, ...]}, ...]
 */
public class AdressDialog {

    private Context context;
    /**
     * City name used only to choose the starting position; if it matches nothing, the first
     * province and city are shown.
     */
    private String city;
    private Dialog dialog;
    private NumberPicker np_province;
    private NumberPicker np_city;
    private NumberPicker np_town;
    /**
     * Starts empty and is replaced by the parsed asset; every index the pickers use refers into
     * this array.
     */
    private JSONArray provinces = new JSONArray();
    private confirmListener listener;

    public interface confirmListener {
        void onClick();
    }

    public AdressDialog(Context context, String city) {
        this.context = context;
        this.city = city;
    }

    /**
     * setCancelable, setCanceledOnTouchOutside and show all use the dialog created here.
     */
    public AdressDialog builder() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_address);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        np_province = (NumberPicker) dialog.findViewById(R.id.np_province);
        np_city = (NumberPicker) dialog.findViewById(R.id.np_city);
        np_town = (NumberPicker) dialog.findViewById(R.id.np_town);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) dialog.findViewById(R.id.tv_sure);

        try {
            provinces = new JSONArray(readAsset("city.json"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 起始位置：传入的城市所在的省和市
        int p = 0;
        int c = 0;
        // Scans every city of every province without stopping, so if the name appears twice the
        // last match decides.
        for (int i = 0; i < provinces.length(); i++) {
            JSONArray cities = provinces.optJSONObject(i).optJSONArray("city");
            for (int j = 0; j < cities.length(); j++) {
                if (cities.optJSONObject(j).optString("name").equals(city)) {
                    p = i;
                    c = j;
                }
            }
        }
        setValues(np_province, names(provinces), p);
        setValues(np_city, names(cities(p)), c);
        // The district starts at the first entry of the chosen city.
        setValues(np_town, towns(p, c), 0);

        np_province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal is the province index, since setValues sets the minimum to 0 and shows
                // the names by index.
                setValues(np_city, names(cities(newVal)), 0);
                setValues(np_town, towns(newVal, 0), 0);
            }
        });
        np_city.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The province comes from that picker's current value, so the district list
                // follows both wheels.
                setValues(np_town, towns(np_province.getValue(), newVal), 0);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs while the pickers still hold the chosen indexes, before the
                // dialog is dismissed.
                if (listener != null) {
                    listener.onClick();
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public AdressDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AdressDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void setConfim(confirmListener listener) {
        this.listener = listener;
    }

    /** 省 */
    public String getprovince() {
        return provinces.optJSONObject(np_province.getValue()).optString("name");
    }

    /** 市 */
    public String getAdress() {
        return cities(np_province.getValue()).optJSONObject(np_city.getValue()).optString("name");
    }

    /** 区 */
    public String gettown() {
        // With province 2, city 0 and town 3, this reads the fourth area string of the first city
        // in the third province.
        return towns(np_province.getValue(), np_city.getValue())[np_town.getValue()];
    }

    public void show() {
        dialog.show();
    }

    private JSONArray cities(int province) {
        return provinces.optJSONObject(province).optJSONArray("city");
    }

    private String[] towns(int province, int city) {
        // area holds plain strings, while the province and city levels hold objects with a name.
        JSONArray area = cities(province).optJSONObject(city).optJSONArray("area");
        String[] s = new String[area.length()];
        for (int i = 0; i < s.length; i++) {
            s[i] = area.optString(i);
        }
        return s;
    }

    /**
     * Works for the province array and for a city array, since both hold objects keyed by name.
     */
    private String[] names(JSONArray array) {
        String[] s = new String[array.length()];
        for (int i = 0; i < s.length; i++) {
            s[i] = array.optJSONObject(i).optString("name");
        }
        return s;
    }

    /**
     * value must be an index into values.
     */
    private void setValues(NumberPicker picker, String[] values, int value) {
        // 先清空显示值，否则新列表比旧的长时 setMaxValue 会越界
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(value);
        // With wrapping off, the wheel does not cycle from the last name back to the first.
        picker.setWrapSelectorWheel(false);
    }

    private String readAsset(String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        // Decoding once at the end keeps UTF-8 characters that are split across 4096-byte reads
        // intact.
        return out.toString("UTF-8");
    }
}
