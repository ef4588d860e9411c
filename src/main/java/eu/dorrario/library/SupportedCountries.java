package eu.dorrario.library;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for storing supported countries
 */
public class SupportedCountries {

    /**
     * Filled once in the constructor and never rebuilt. Every lookup scans it in order, so list
     * position decides which entry wins when a value repeats.
     */
    private List<Country> supportedCountires = new ArrayList<>();

    public SupportedCountries() {
        createSupportedCountriesList();
    }

    /**
     * Returns the backing list itself, so a caller that adds or removes entries changes what every
     * lookup on this instance finds.
     */
    public List<Country> getSupportedCountries() {
        return supportedCountires;
    }

    /**
     * Creates the list of supported countries
     */
    private void createSupportedCountriesList() {
        // sample format:
        // new Country([countryId], "[Country name]", "[ISO2]", "[ISO3]", "[plate code]")
        supportedCountires.add(new Country(-1, "", "", "", "")); // blank country for not selecting
        // After the blank entry, rows are kept in ISO2 order. Plate codes are not checked; a code
        // repeating would make getCountryByPlateCode return the earlier entry.
        supportedCountires.add(new Country(3,   "Andora",                       "AD",   "AND",  "AND"));
        supportedCountires.add(new Country(2,   "Afganistan",                   "AF",   "AFG",  "AFG"));
        supportedCountires.add(new Country(1,   "Albania",                      "AL",   "ALB",  "AL"));
        supportedCountires.add(new Country(6,   "Armenia",                      "AM",   "ARM",  "AM"));
        supportedCountires.add(new Country(4,   "Austria",                      "AT",   "AUT",  "A"));
        supportedCountires.add(new Country(7,   "Azerbejdżan",                  "AZ",   "AZE",  "AZ"));
        supportedCountires.add(new Country(12,  "Bośnia i Hercegowina",	        "BA",   "BIH",  "BIH"));
        supportedCountires.add(new Country(8,   "Belgia",                       "BE",   "BEL",  "B"));
        supportedCountires.add(new Country(15,  "Bułgaria",                     "BG",   "BGR",  "BG"));
        supportedCountires.add(new Country(11,  "Białoruś",	                    "BY",   "BLR",  "BY"));
        supportedCountires.add(new Country(109, "Szwajcaria",                   "CH",   "CHE",  "CH"));
        supportedCountires.add(new Country(20,  "Cypr",                         "CY",   "CYP",  "CY"));
        supportedCountires.add(new Country(22,  "Czechy",                       "CZ",   "CZE",  "CZ"));
        supportedCountires.add(new Country(81,  "Niemcy",                       "DE",   "DEU",  "D"));
        supportedCountires.add(new Country(25,  "Dania",	                    "DK",   "DNK",  "DK"));
        supportedCountires.add(new Country(5,   "Algieria",                     "DZ",   "DZA",  "DZ"));
        supportedCountires.add(new Country(29,  "Estonia",                      "EE",   "EST",  "EST"));
        supportedCountires.add(new Country(30,  "Egipt",                        "EG",   "EGY",  "ET"));
        supportedCountires.add(new Country(43,  "Hiszpania",                    "ES",   "ESP",  "E"));
        supportedCountires.add(new Country(32,  "Finlandia",                    "FI",   "FIN",  "FIN"));
        supportedCountires.add(new Country(36,  "Francja",                      "FR",   "FRA",  "F"));
        supportedCountires.add(new Country(123, "Wielka Brytania",              "GB",   "GBR",  "GB"));
        supportedCountires.add(new Country(40,  "Gruzja",	                    "GE",   "GEO",  "GE"));
        supportedCountires.add(new Country(39,  "Grecja",                       "GR",   "GRC",  "GR"));
        supportedCountires.add(new Country(18,  "Chorwacja",                    "HR",   "HRV",  "HR"));
        supportedCountires.add(new Country(127, "Węgry",                        "HU",   "HUN",  "H"));
        supportedCountires.add(new Country(50,  "Irlandia",                     "IE",   "IRL",  "IRL"));
        supportedCountires.add(new Country(54,  "Izrael",                       "IL",   "ISR",  "IL"));
        supportedCountires.add(new Country(138, "Irak",                         "IQ",   "IRQ",  "IRQ"));
        supportedCountires.add(new Country(137, "Iran",                         "IR",   "IRN",  "IR"));
        supportedCountires.add(new Country(53,  "Islandia",                     "IS",   "ISL",  "IS"));
        supportedCountires.add(new Country(130, "Włochy",                       "IT",   "ITA",  "I"));
        supportedCountires.add(new Country(56,  "Kirgistan",                    "KG",   "KGZ",  "KS"));
        supportedCountires.add(new Country(58,  "Kazachstan",                   "KZ",   "KAZ",  "KZ"));
        supportedCountires.add(new Country(59,  "Liechtenstein",                "LI",   "LIE",  "FL"));
        supportedCountires.add(new Country(60,  "Litwa",	                    "LT",   "LTU",  "LT"));
        supportedCountires.add(new Country(64,  "Luksemburg",                   "LU",   "LUX",  "L"));
        supportedCountires.add(new Country(67,  "Łotwa",                        "LV",   "LVA",  "LV"));
        supportedCountires.add(new Country(75,  "Maroko",                       "MA",   "MAR",  "MA"));
        supportedCountires.add(new Country(79,  "Monako",                       "MC",   "MCO",  "MC"));
        supportedCountires.add(new Country(78,  "Mołdawia",                     "MD",   "MDA",  "MD"));
        supportedCountires.add(new Country(136, "Czarnogóra",                   "ME",   "MNE",  "MNE"));
        supportedCountires.add(new Country(71,  "Macedonia",                    "MK",   "MKD",  "MK"));
        supportedCountires.add(new Country(74,  "Malta",                        "MT",   "MLT",  "M"));
        supportedCountires.add(new Country(46,  "Holandia",                     "NL",   "NLD",  "NL"));
        supportedCountires.add(new Country(85,  "Norwegia",                     "NO",   "NOR",  "N"));
        supportedCountires.add(new Country(87,  "Pakistan",                     "PK",   "PAK",  "PK"));
        supportedCountires.add(new Country(88,  "Polska",                       "PL",   "POL",  "PL"));
        supportedCountires.add(new Country(92,  "Portugalia",                   "PT",   "PRT",  "P"));
        supportedCountires.add(new Country(99,  "Rumunia",                      "RO",   "ROU",  "RO"));
        supportedCountires.add(new Country(57,  "Serbia",                       "RS",   "SRB",  "SRB"));
        supportedCountires.add(new Country(95,  "Rosja",                        "RU",   "RUS",  "RUS"));
        supportedCountires.add(new Country(113, "Szwecja",                      "SE",   "SWE",  "S"));
        supportedCountires.add(new Country(106, "Słowenia",                     "SI",   "SVN",  "SLO"));
        supportedCountires.add(new Country(102, "Słowacja",                     "SK",   "SVK",  "SK"));
        supportedCountires.add(new Country(100, "San Marino",	                "SM",   "SMR",  "RSM"));
        supportedCountires.add(new Country(115, "Tadżykistan",                  "TJ",   "TJK",  "TJ"));
        supportedCountires.add(new Country(117, "Turkmenistan",                 "TM",   "TKM",  "TM"));
        supportedCountires.add(new Country(118, "Tunezja",	                    "TN",   "TUN",  "TN"));
        supportedCountires.add(new Country(116, "Turcja",                       "TR",   "TUR",  "TR"));
        supportedCountires.add(new Country(120, "Ukraina",                      "UA",   "UKR",  "UA"));
        supportedCountires.add(new Country(124, "Uzbekistan",	                "UZ",   "UZB",  "UZ"));
        supportedCountires.add(new Country(139, "Kosovo",                       "XK",   "XKX",  "RKS"));

    }

    /**
     * Get country using ISO3 code name
     * @param countryISO3CodeName Country  ISO3 shortcut
     * @return Country object or null if not supported
     */
    public Country getCountryByISO3(String countryISO3CodeName) {
        Country result = null;
        // Input is upper-cased before comparing, so "pol" finds Polska. A null argument throws
        // NullPointerException rather than returning null.
        String s = countryISO3CodeName.toUpperCase();
        for(SupportedCountries.Country country: supportedCountires){
            if(s.equals(country.getIso3CodeName())) {
                result = country;
                break;
            }
        }
        return result;
    }

    /**
     * Get country using id
     * @param idCountry Country id
     * @return Country object or null if not supported
     */
    public Country getCountryByIdCountry(int idCountry) {
        Country result = null;
        // Unlike the other lookups, this loop has no break, so a repeated id would return the last
        // matching entry. An id of -1 returns the blank entry, not null.
        for(Country c: supportedCountires)
        {
            if(c.getIdCountry()==idCountry)
            {
                result = c;
            }
        }
        return result;
    }

    /**
     * Get country using plate code
     * @param plateCode Plate code
     * @return Country object or null if not supported
     */
    public Country getCountryByPlateCode(String plateCode) {

        Country result = null;
        // Plate codes often differ from ISO2 codes. For example, "D" finds Niemcy here while
        // getCountryByCodeName needs "DE", and "ET" finds Egipt here but nothing there.
        String s = plateCode.toUpperCase();
        for(SupportedCountries.Country country: supportedCountires){
            if(s.equals(country.getPlateCode())) {
                result = country;
                break;
            }
        }
        return result;
    }

    /**
     * Check if country is supported
     * @param countryCodeName Country Code
     * @return True if country is supported, false otherwise
     */
    public Boolean isSupported(String countryCodeName) {
        Boolean result = false;
        // The argument is compared as given, without upper-casing. So "pl" is not supported, even
        // though getCountryByCodeName("pl") finds Polska. A null argument throws
        // NullPointerException.
        for(SupportedCountries.Country country: supportedCountires){
            if(countryCodeName.equals(country.getCodeName())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Get country using ISO2 code name
     * @param countryCodeName Country ISO2 shortcut
     * @return Country object or null if not supported
     */
    public Country getCountryByCodeName(String countryCodeName) {
        Country result = null;
        // Matches the ISO2 code, not the full name. Input is upper-cased first, and null input
        // throws NullPointerException.
        String s = countryCodeName.toUpperCase();
        for(SupportedCountries.Country country: supportedCountires){
            if(s.equals(country.getCodeName())) {
                result = country;
                break;
            }
        }
        return result;
    }

    /**
     * A non-static inner class, so each instance holds a reference to the SupportedCountries that
     * created it and cannot be constructed without one.
     */
    public class Country {
        private int idCountry = -1;
        private String codeName = "";
        private String iso3CodeName = "";
        private String countryFullName = "";
        private String plateCode = "";

        /**
         * Argument order differs from field order: id, full name, ISO2, ISO3, plate code. Swapping
         * two string arguments still compiles and breaks the matching lookup.
         */
        public Country(int idCountry_, String countryFullName_, String codeName_, String iso3CodeName_, String plateCode_){
            this.idCountry = idCountry_;
            this.countryFullName = countryFullName_;
            this.codeName = codeName_;
            this.iso3CodeName = iso3CodeName_;
            this.plateCode = plateCode_;
        }

        public int getIdCountry() {
            return idCountry;
        }

        public String getCountryFullName() {
            return countryFullName;
        }

        public String getCodeName() {
            return codeName;
        }

        public String getIso3CodeName() {
            return iso3CodeName;
        }

        public String getPlateCode() {
            return plateCode;
        }

        /**
         * The ISO2 code: CountriesAdapter finds a country's position by it, and a TransSpinner
         * validates it.
         */
        @Override
        public String toString() {
            return codeName;
        }
    }
}
