// Stand-in for the Mdad task SDK's TaskData: a task model filled field by field from a task page.
package com.mdad.sdk.mduisdk.common.model;

public class TaskData extends TaskInfo {

    private String size;
    private int downloaded;
    private double exchange;
    private double usignPriceTotal;
    private double upriceAll;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setActivities(String activities) {
        this.activities = activities;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setDownloaded(int downloaded) {
        this.downloaded = downloaded;
    }

    public void setUpdateInstall(int updateInstall) {
        this.updateInstall = updateInstall;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSignDuration(int signDuration) {
        this.signDuration = signDuration;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceDeep(String priceDeep) {
        this.priceDeep = priceDeep;
    }

    public void setUprice(double uprice) {
        this.uprice = uprice;
    }

    public void setExdw(String exdw) {
        this.exdw = exdw;
    }

    public void setExchange(double exchange) {
        this.exchange = exchange;
    }

    public void setUsignPriceTotal(double usignPriceTotal) {
        this.usignPriceTotal = usignPriceTotal;
    }

    public void setSignPriceTotalExdw(String signPriceTotalExdw) {
        this.signPriceTotalExdw = signPriceTotalExdw;
    }

    public void setUpriceAll(double upriceAll) {
        this.upriceAll = upriceAll;
    }

    public void setPriceAllExdw(String priceAllExdw) {
        this.priceAllExdw = priceAllExdw;
    }

    @Override
    public String toString() {
        return "TaskData{id=" + id + ", name=" + name + ", packageName=" + packageName + ", type=" + type
                + ", price=" + price + ", exdw=" + exdw + ", size=" + size + ", downloaded=" + downloaded
                + ", exchange=" + exchange + ", usignPriceTotal=" + usignPriceTotal + ", upriceAll=" + upriceAll + "}";
    }
}
