/*
 * Shows the payment layout and holds helpers for parsing and grouping number strings and for
 * looking up a phone country code; onCreate only sets the layout, and the click handler only reads
 * the clicked view's id.
 */
package com.renmeza.tz.dalaliapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;

public class PaymentActivity extends AppCompatActivity implements View.OnClickListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment);

    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
    /**
     * Deletes every '.', '$', '|', ',', ';' and apostrophe, then parses: "1,250" gives 1250, and
     * "12.50" also gives 1250 because the dot is removed. Throws NumberFormatException on any
     * other character, on an empty result, or past the int range.
     */
    private int removeCommer(String string) {
        String str=null;
        str = string.replaceAll("[\\.$|,|;|']", "").trim();
        int degree = Integer.parseInt(str);
        return degree;
    }
    /**
     * Each CountryCodes entry is split on commas; the first entry whose second field equals the
     * SIM's upper-cased ISO country code supplies its first field. Returns an empty string when
     * none match; an entry without a comma throws.
     */
    public String GetCountryZipCode(TelephonyManager telephony) {

        String CountryZipCode = "";
// getSimCountryIso() return ISO3166-1 2-Letter country code of sim card provider.
        String CountryID = telephony.getSimCountryIso().toUpperCase();
        String[] rl =getResources().getStringArray(R.array.CountryCodes);
        for (String aRl : rl)
        {
            String[] g = aRl.split(",");
            if (g[1].trim().equals(CountryID.trim()))
            {
                CountryZipCode = g[0];
                break;
            }
        }
        return CountryZipCode;
    }
    /**
     * True only when the trimmed text has more than eight characters.
     */
    private boolean IsValidationClean(String s)
    {
        boolean status=true;
        if(s.trim().length()>8){
            status=true;
        }else{
            status=false;
        }

        return status;
    }
    /**
     * Groups digits in threes from the right: "1234567" has commas removed, is reversed to
     * "7654321", gets a comma after each third character that is not the last ("765,432,1"), and
     * is reversed back to "1,234,567". Any exception, such as on null input, returns the
     * default_balance string.
     */
    private String putCommer(String sql) {
        String eti="0";
        try{

            String replace_number=sql.toString().replace(",", "");
            String reverseString = new StringBuilder(replace_number).reverse().toString();

            StringBuilder builder=new StringBuilder();
            int i;
            for (i=1;i<=reverseString.length();i++){

                builder.append(reverseString.charAt(i-1));
                if ((i%3==0)&&(i != reverseString.length())&&(i>0)){
                    builder.append(",");
                }
            }
            String str2 = builder.reverse().toString();
            eti=str2;
        }catch (Exception e){eti=getString(R.string.default_balance);}
        return eti;
    }
}
