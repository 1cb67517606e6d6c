/*
 * A plain holder for one deal. Its public fields are read directly by app_adapter and
 * recycled_list, and most of them also have getter and setter pairs; contains_ads, contains_inapp
 * and cumbrous are fields only.
 */
package britenex.devops.z2p.com.paidappsdeals_appsgonefree;

public class data_model {

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public int getNum_downloads() {
        return num_downloads;
    }

    public void setNum_downloads(int num_downloads) {
        this.num_downloads = num_downloads;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getOffer_end_date() {
        return offer_end_date;
    }

    public void setOffer_end_date(String offer_end_date) {
        this.offer_end_date = offer_end_date;
    }

    public double getOrg_price() {
        return org_price;
    }

    public void setOrg_price(double org_price) {
        this.org_price = org_price;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    /**
     * app_adapter parses offer_end_date with the pattern yyyy-MM-dd HH:mm:ss, and the time sort in
     * recycled_list compares it as text, so both depend on that layout.
     */
    public String package_name, name_en, dev_name, offer_end_date, icon_url;
    public int app_id;
    public int num_downloads;
    /**
     * org_price is summed into the saving total, shown struck through on the install button and
     * rounded for the price sort.
     */
    public double rating, org_price;
    public boolean contains_ads, contains_inapp, cumbrous;

    /**
     * The arguments do not follow the field order: app_id and num_downloads come between the two
     * names, and icon_url sits between the booleans.
     */
    public data_model(String package_name, String name_en, int app_id, int num_downloads, String dev_name, double rating, String offer_end_date, double org_price, boolean contains_ads, boolean contains_inapp, String icon_url, boolean cumbrous) {
        this.package_name = package_name;
        this.name_en = name_en;
        this.app_id = app_id;
        this.num_downloads = num_downloads;
        this.dev_name = dev_name;
        this.rating = rating;
        this.offer_end_date = offer_end_date;
        this.org_price = org_price;
        this.contains_ads = contains_ads;
        this.contains_inapp = contains_inapp;
        this.icon_url = icon_url;
        this.cumbrous = cumbrous;

    }
}
