package com.renravel.vlib.sys;

import android.content.Context;

import com.renravel.vlib.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Nat {

    /**
     * Maps three-letter codes as listed here to ISO 3166 two-letter codes; Germany is "GER" here,
     * not "DEU". Keys and values are upper case, and lookups upper-case the key first. The map is
     * public, static and mutable. It is filled once when the class loads, and any caller can add
     * or replace entries afterwards.
     */
    public static final Map<String, String> codes = new HashMap<>();

    static {
        // Values are lower-cased into drawable names, so each value needs a drawable of that name,
        // or the "xx" fallback is shown.
        codes.put("SHP", "AC"); // Ascension Island
        // "XX" becomes the drawable "xx", which is the same image used for any unknown code.
        codes.put("OAR", "XX");
        codes.put("AND", "AD"); // Andorra
        codes.put("UAE", "AE"); // Vereinigte Arabische Emirate
        codes.put("AFG", "AF"); // Afghanistan
        codes.put("ANT", "AG"); // Antigua und Barbuda
        codes.put("ALB", "AL"); // Albanien
        codes.put("ARM", "AM"); // Armenien
        codes.put("ANG", "AO"); // Angola
        codes.put("ARG", "AR"); // Argentinien
        codes.put("ASA", "AS"); // Amerikanisch-Samoa
        codes.put("AUT", "AT"); // Österreich
        codes.put("AUS", "AU"); // Australien
        codes.put("ARU", "AW"); // Aruba
        codes.put("AZE", "AZ"); // Aserbaidschan
        codes.put("BIH", "BA"); // Bosnien und Herzegowina
        codes.put("BAR", "BB"); // Barbados
        codes.put("BAN", "BD"); // Bangladesch
        codes.put("BEL", "BE"); // Belgien
        codes.put("BUR", "BF"); // Burkina Faso
        codes.put("BUL", "BG"); // Bulgarien
        codes.put("BRN", "BH"); // Bahrain
        codes.put("BDI", "BI"); // Burundi
        codes.put("BEN", "BJ"); // Benin
        codes.put("BER", "BM"); // Bermuda
        codes.put("BRU", "BN"); // Brunei
        codes.put("BOL", "BO"); // Bolivien
        codes.put("BRA", "BR"); // Brasilien
        codes.put("BAH", "BS"); // Bahamas
        codes.put("BHU", "BT"); // Bhutan
        codes.put("BOT", "BW"); // Botswana
        codes.put("BLR", "BY"); // Weißrussland
        codes.put("BIZ", "BZ"); // Belize
        codes.put("CAN", "CA"); // Kanada
        codes.put("COD", "CD"); // Demokratische Republik Kongo
        codes.put("CAF", "CF"); // Zentralafrika
        codes.put("CGO", "CG"); // Kongo
        codes.put("SUI", "CH"); // Schweiz
        codes.put("CIV", "CI"); // Elfenbeinküste
        codes.put("COK", "CK"); // Cook-Inseln
        codes.put("CHI", "CL"); // Chile
        codes.put("CMR", "CM"); // Kamerun
        codes.put("CHN", "CN"); // China
        codes.put("COL", "CO"); // Kolumbien
        codes.put("CRC", "CR"); // Costa Rica
        codes.put("CUB", "CU"); // Kuba
        codes.put("CPV", "CV"); // Kap Verde
        codes.put("CYP", "CY"); // Zypern
        codes.put("CZE", "CZ"); // Tschechische Republik
        codes.put("GER", "DE"); // Deutschland
        codes.put("DJI", "DJ"); // Dschibuti
        codes.put("DEN", "DK"); // Dänemark
        codes.put("DMA", "DM"); // Dominica
        codes.put("DOM", "DO"); // Dominikanische Republik
        codes.put("ALG", "DZ"); // Algerien
        codes.put("ECU", "EC"); // Ecuador
        codes.put("EST", "EE"); // Estland
        codes.put("EGY", "EG"); // Ägypten
        codes.put("ERI", "ER"); // Eritrea
        codes.put("ESP", "ES"); // Spanien
        codes.put("ETH", "ET"); // Äthiopien
        codes.put("FIN", "FI"); // Finnland
        codes.put("FIJ", "FJ"); // Fidschi
        codes.put("FSM", "FM"); // Mikronesien
        codes.put("FAI", "FO"); // Färöer
        codes.put("FRA", "FR"); // Frankreich
        codes.put("GAB", "GA"); // Gabun
        codes.put("GBR", "GB"); // Grossbritannien
        codes.put("GRN", "GD"); // Grenada
        codes.put("GEO", "GE"); // Georgien
        codes.put("GCI", "GG"); // Guernsey
        codes.put("GHA", "GH"); // Ghana
        codes.put("GAM", "GM"); // Gambia
        codes.put("GUI", "GN"); // Guinea
        codes.put("GEQ", "GQ"); // Äquatorial-Guinea
        codes.put("GRE", "GR"); // Griechenland
        codes.put("GUA", "GT"); // Guatemala
        codes.put("GUM", "GU"); // Guam
        codes.put("GBS", "GW"); // Guinea-Bissau
        codes.put("GUY", "GY"); // Guyana
        codes.put("HKG", "HK"); // Hongkong
        codes.put("HON", "HN"); // Honduras
        codes.put("CRO", "HR"); // Kroatien
        codes.put("HAI", "HT"); // Haiti
        codes.put("HUN", "HU"); // Ungarn
        codes.put("INA", "ID"); // Indonesien
        codes.put("IRL", "IE"); // Irland
        codes.put("ISR", "IL"); // Israel
        codes.put("IND", "IN"); // Indien
        codes.put("IRQ", "IQ"); // Irak
        codes.put("IRI", "IR"); // Iran
        codes.put("ISL", "IS"); // Island
        codes.put("ITA", "IT"); // Italien
        codes.put("JCI", "JE"); // Jersey
        codes.put("JAM", "JM"); // Jamaika
        codes.put("JOR", "JO"); // Jordanien
        codes.put("JPN", "JP"); // Japan
        codes.put("KEN", "KE"); // Kenia
        codes.put("KGZ", "KG"); // Kirgisistan
        codes.put("CAM", "KH"); // Kambodscha
        codes.put("KIR", "KI"); // Kiribati
        codes.put("COM", "KM"); // Komoren
        codes.put("SKN", "KN"); // St. Kitts und Nevis
        codes.put("PRK", "KP"); // Nord-Korea
        codes.put("KOR", "KR"); // Süd-Korea
        codes.put("KUW", "KW"); // Kuwait
        codes.put("CAY", "KY"); // Kaimaninseln
        codes.put("KAZ", "KZ"); // Kasachstan
        codes.put("LAO", "LA"); // Laos
        codes.put("LIB", "LB"); // Libanon
        codes.put("LCA", "LC"); // St. Lucia
        codes.put("LIE", "LI"); // Liechtenstein
        codes.put("SRI", "LK"); // Sri Lanka
        codes.put("LBR", "LR"); // Liberia
        codes.put("LES", "LS"); // Lesotho
        codes.put("LTU", "LT"); // Litauen
        codes.put("LUX", "LU"); // Luxemburg
        codes.put("LAT", "LV"); // Lettland
        codes.put("LBA", "LY"); // Libyen
        codes.put("MAR", "MA"); // Marokko
        codes.put("MON", "MC"); // Monaco
        codes.put("MDA", "MD"); // Moldawien
        codes.put("MNE", "ME"); // Montenegro
        codes.put("MAD", "MG"); // Madagaskar
        codes.put("MHL", "MH"); // Marshallinseln
        codes.put("MKD", "MK"); // Mazedonien
        codes.put("MLI", "ML"); // Mali
        codes.put("MYA", "MM"); // Myanmar
        codes.put("MGL", "MN"); // Mongolei
        codes.put("MAC", "MO"); // Macao
        codes.put("MTN", "MR"); // Mauretanien
        codes.put("MLT", "MT"); // Malta
        codes.put("MRI", "MU"); // Mauritius
        codes.put("MDV", "MV"); // Malediven
        codes.put("MAW", "MW"); // Malawi
        codes.put("MEX", "MX"); // Mexiko
        codes.put("MAS", "MY"); // Malaysia
        codes.put("MOZ", "MZ"); // Mosambik
        codes.put("NAM", "NA"); // Namibia
        codes.put("NIG", "NE"); // Niger
        codes.put("NGR", "NG"); // Nigeria
        codes.put("NCA", "NI"); // Nicaragua
        codes.put("NED", "NL"); // Niederlande
        codes.put("NOR", "NO"); // Norwegen
        codes.put("NEP", "NP"); // Nepal
        codes.put("NRU", "NR"); // Nauru
        codes.put("NZL", "NZ"); // Neuseeland
        codes.put("OMA", "OM"); // Oman
        codes.put("PAN", "PA"); // Panama
        codes.put("PER", "PE"); // Peru
        codes.put("PNG", "PG"); // Papua-Neuguinea
        codes.put("PHI", "PH"); // Philippinen
        codes.put("PAK", "PK"); // Pakistan
        codes.put("POL", "PL"); // Polen
        codes.put("PUR", "PR"); // Puerto Rico
        codes.put("PLE", "PS"); // Palästinensische Autonomiegebiete
        codes.put("POR", "PT"); // Portugal
        codes.put("PLW", "PW"); // Palau
        codes.put("PAR", "PY"); // Paraguay
        codes.put("QAT", "QA"); // Katar
        codes.put("ROU", "RO"); // Rumänien
        codes.put("SRB", "RS"); // Serbien
        codes.put("RUS", "RU"); // Russische Föderation
        codes.put("RWA", "RW"); // Ruanda
        codes.put("KSA", "SA"); // Saudi Arabien
        codes.put("SOL", "SB"); // Salomonen
        codes.put("SEY", "SC"); // Seychellen
        codes.put("SUD", "SD"); // Sudan
        codes.put("SWE", "SE"); // Schweden
        codes.put("SIN", "SG"); // Singapur
        codes.put("SLO", "SI"); // Slowenien
        codes.put("SVK", "SK"); // Slowakei
        codes.put("SLE", "SL"); // Sierra Leone
        codes.put("SMR", "SM"); // San Marino
        codes.put("SEN", "SN"); // Senegal
        codes.put("SOM", "SO"); // Somalia
        codes.put("SUR", "SR"); // Suriname
        codes.put("SSD", "SS"); // Süd-Sudan
        codes.put("STP", "ST"); // Sao Tome and Principe
        codes.put("ESA", "SV"); // El Salvador
        codes.put("SYR", "SY"); // Syrien
        codes.put("SWZ", "SZ"); // Swasiland
        codes.put("CHA", "TD"); // Tschad
        codes.put("TOG", "TG"); // Togo
        codes.put("THA", "TH"); // Thailand
        codes.put("TJK", "TJ"); // Tadschikistan
        codes.put("TLS", "TL"); // Timor Leste
        codes.put("TKM", "TM"); // Turkmenistan
        codes.put("TUN", "TN"); // Tunesien
        codes.put("TGA", "TO"); // Tonga
        codes.put("TUR", "TR"); // Türkei
        codes.put("TTO", "TT"); // Trinidad und Tobago
        codes.put("TUV", "TV"); // Tuvalu
        codes.put("TPE", "TW"); // Taiwan
        codes.put("TAN", "TZ"); // Tansania
        codes.put("UKR", "UA"); // Ukraine
        codes.put("UGA", "UG"); // Uganda
        codes.put("USA", "US"); // Vereinigte Staaten von Amerika
        codes.put("URU", "UY"); // Uruguay
        codes.put("UZB", "UZ"); // Usbekistan
        codes.put("VIN", "VC"); // St. Vincent und die Grenadinen
        codes.put("VEN", "VE"); // Venezuela
        codes.put("IVB", "VG"); // Britische Jungferninseln
        codes.put("ISV", "VI"); // Amerikanische Jungferninseln
        codes.put("VIE", "VN"); // Vietnam
        codes.put("VAN", "VU"); // Vanuatu
        codes.put("SAM", "WS"); // Samoa
        // Looked up as drawable "xk" like every other value, and falls back to "xx" if the app has
        // no such drawable.
        codes.put("KOS", "XK"); // Kosovo
        codes.put("YEM", "YE"); // Jemen
        codes.put("RSA", "ZA"); // Südafrika
        codes.put("ZAM", "ZM"); // Sambia
        codes.put("ZIM", "ZW"); // Simbabwe
    }

    /**
     * Resource names are lower case, so "DE" is looked up as drawable "de". getIdentifier returns
     * 0 when no drawable has that name, and R.drawable.xx is returned instead. countryCodeA2 must
     * not be null.
     */
    public static int getFlagResourceAB(Context context, String countryCodeA2) {
        int resource_id = 0;
        resource_id = context.getResources().getIdentifier(countryCodeA2.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());

        if (resource_id==0) return R.drawable.xx;
        return resource_id;
    }

    /**
     * Case-insensitive through toUpperCase. "ger" becomes "GER", then "DE", then drawable "de". A
     * code missing from the map goes straight to "xx". countryCodeA3 must not be null.
     */
    public static int getFlagResourceABC(Context context, String countryCodeA3) {
        String a2 = codes.get(countryCodeA3.toUpperCase(Locale.ROOT));

        if (a2==null) return getFlagResourceAB(context, "xx");
        return getFlagResourceAB(context, a2);
    }
}
