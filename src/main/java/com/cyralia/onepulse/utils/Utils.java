package com.cyralia.onepulse.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.cyralia.onepulse.BuildConfig;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.model.User;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

/**
 * Logging, units, money formatting and a few small helpers. Amounts are shown in the user's
 * currency (currency_code, US dollars without one) and formatted for the user's locale.
 */
public class Utils {

    public static void logd(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static float pxFromDp(Resources resources, float dp) {
        return dp * resources.getDisplayMetrics().density;
    }

    public static float pxFromDp(Context context, float dp) {
        return pxFromDp(context.getResources(), dp);
    }

    public static float dp2px(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float sp2px(Resources resources, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Typeface getTypeface(Context context, String assetPath) {
        return Typeface.createFromAsset(context.getAssets(), assetPath);
    }

    /**
     * The user's "locale" setting such as "fr_FR"; the device's locale without one.
     */
    public static Locale getUserLocale(User user) {
        if (user == null || TextUtils.isEmpty(user.getLocale())) {
            return Locale.getDefault();
        }
        String[] parts = user.getLocale().split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    private static User user(Context context) {
        return ((OnePulseApp) context.getApplicationContext()).getCurrentUser();
    }

    /**
     * The account's cash is in the user's currency_string (cash and rewards); currency_code is the
     * local currency that the exchange-rate screens convert to.
     */
    private static Currency currency(User user) {
        try {
            return Currency.getInstance(user.getCurrencyString());
        } catch (RuntimeException e) {
            // no user, or no or an unknown currency code
            return Currency.getInstance(Locale.US);
        }
    }

    /**
     * An amount given as text counts as 0 when it isn't a number.
     */
    public static double toDouble(String amount) {
        try {
            return Double.parseDouble(amount);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String formatMoney(User user, Currency currency, double amount) {
        NumberFormat format = NumberFormat.getCurrencyInstance(getUserLocale(user));
        format.setCurrency(currency);
        return format.format(amount);
    }

    public static String getCurrencySymbol(Context context) {
        return currency(user(context)).getSymbol();
    }

    public static String getCurrencySymbolLocalised(Context context) {
        User user = user(context);
        return currency(user).getSymbol(getUserLocale(user));
    }

    public static String getFormattedCashValue(Context context, double amount) {
        User user = user(context);
        return formatMoney(user, currency(user), amount);
    }

    public static String getFormattedCashValue(Context context, String amount) {
        return getFormattedCashValue(context, toDouble(amount));
    }

    public static String getFormattedUSDCashValue(User user, double amount) {
        return formatMoney(user, Currency.getInstance(Locale.US), amount);
    }

    public static String getFormattedUSDCashValue(User user, String amount) {
        return getFormattedUSDCashValue(user, toDouble(amount));
    }

    public static String getFormattedLocalCashValue(User user, String amount) {
        return formatMoney(user, Currency.getInstance(user.getCurrencyCode()), toDouble(amount));
    }

    /**
     * A US dollar balance in the local currency at the given rate, two decimals.
     */
    public static String xeCurrencyConversion(double balance, double fxRate) {
        return String.format(Locale.US, "%.2f", balance * fxRate);
    }

    /**
     * A reward as a plain number in the user's reward unit: 25.0 gives "25", 2.5 gives "2.5", no
     * reward (NaN) gives "0".
     */
    public static String processCashIntoCoins(double cash) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.isNaN(cash) ? 0 : cash);
    }

    public static String getDeviceName() {
        return Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static Spanned fromHtml(String html) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    public static void openLink(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            loge("Utils", "No app opens " + url);
        }
    }

    /**
     * After a notify call failed (typically while the list was computing its layout), the whole
     * list is redrawn once the running layout pass is over.
     */
    public static void processRecyclerException(RecyclerView recyclerView, final RecyclerView.Adapter adapter, String where) {
        loge("RecyclerView", "Notify failed in " + where + "; redrawing the list");
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public static String[] convertListToArray(ArrayList<String> list) {
        return list.toArray(new String[0]);
    }
}
