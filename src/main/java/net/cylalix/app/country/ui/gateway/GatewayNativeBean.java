/*
 * Plain data holders for a gateway response: an outer object with two independent lists, one of
 * micro-app entries and one of image entries, each described by a nested static class with getters
 * and setters and no logic. Nothing links the two lists. MicroAppAdapter takes a List of
 * MicroappsBean and reads only the logo URL, name, appid, portal URL and summary of each entry.
 * All three classes implement Serializable, so an instance can be written with Java serialization
 * as long as every object stored in an Object-typed field is serializable too.
 */
package net.cylalix.app.country.ui.gateway;

import java.io.Serializable;
import java.util.List;

public class GatewayNativeBean implements Serializable {

    /**
     * Null until setMicroapps is called; the getter returns this same list object, so changes made
     * through it are seen by every holder of the bean.
     */
    private List<MicroappsBean> microapps;
    /**
     * Outer list of FirguresBean, separate from the Object-typed firgures field inside each
     * MicroappsBean; no code copies values between the two.
     */
    private List<FirguresBean> firgures;

    public List<MicroappsBean> getMicroapps() {
        return microapps;
    }

    /**
     * Stores the caller's list itself, with no copy and no null check, so later edits by the
     * caller show through getMicroapps.
     */
    public void setMicroapps(List<MicroappsBean> microapps) {
        this.microapps = microapps;
    }

    public List<FirguresBean> getFirgures() {
        return firgures;
    }

    public void setFirgures(List<FirguresBean> firgures) {
        this.firgures = firgures;
    }

    /**
     * One grid entry. Until a setter is called, primitive fields stay 0 and reference fields stay
     * null, so readers must handle null strings such as appid and name.
     */
    public static class MicroappsBean implements Serializable {


        private int id;
        /**
         * Shown as the cell's title text in MicroAppAdapter.
         */
        private String name;
        /**
         * Used by MicroAppAdapter only as the "title" extra for CrossWalkActivity when an entry
         * with an empty appid is opened.
         */
        private String summary;
        /**
         * Passed unchanged to ImageLoader.displayImage in MicroAppAdapter as the image URI for the
         * cell icon.
         */
        private String logourl;
        private int isplatform;
        /**
         * Object-typed fields like this accept any value, so callers must check the runtime type
         * before casting, and for serialization the stored value must itself be Serializable.
         */
        private Object orgaid;
        private int istop;
        /**
         * Each long time field and its Object-typed ...str partner are separate fields; setting
         * one never updates the other.
         */
        private long topstarttime;
        private Object topstarttimestr;
        private long topendtime;
        private Object topendtimestr;
        private Object type;
        private String manageurl;
        private Object portalurl;
        /**
         * Base of the web address opened for entries whose appid is empty: MicroAppAdapter appends
         * "?platformCode=" and "&personId=" values taken from the stored user.
         */
        private String appportalurl;
        private String sight;
        private Object createtime;
        private Object createtimestr;
        private long updatetime;
        private Object updatetimestr;
        private int logosize;
        private int logoclass;
        private String phonecode;
        /**
         * Decides how a tap is handled: a non-empty value is compared with the NativeAppConstant
         * ids, while an empty or null value falls back to appportalurl.
         */
        private String appid;
        private Object platformCode;
        /**
         * Kept as a String here, while FirguresBean keeps isdefault as an int, so the two fields
         * cannot be compared directly.
         */
        private String isdefault;
        private Object createuser;
        private String updateuser;
        private int activate;
        private int seq;
        private String sightrole;
        private int islock;
        /**
         * Typed Object, unlike the outer List<FirguresBean> of the same name; the two are
         * independent.
         */
        private Object firgures;
        private Object spName;
        private Object appCode;
        private Object isAdded;
        private Object isUpApp;
        private String apptype;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getLogourl() {
            return logourl;
        }

        public void setLogourl(String logourl) {
            this.logourl = logourl;
        }

        public int getIsplatform() {
            return isplatform;
        }

        public void setIsplatform(int isplatform) {
            this.isplatform = isplatform;
        }

        public Object getOrgaid() {
            return orgaid;
        }

        public void setOrgaid(Object orgaid) {
            this.orgaid = orgaid;
        }

        public int getIstop() {
            return istop;
        }

        public void setIstop(int istop) {
            this.istop = istop;
        }

        public long getTopstarttime() {
            return topstarttime;
        }

        public void setTopstarttime(long topstarttime) {
            this.topstarttime = topstarttime;
        }

        public Object getTopstarttimestr() {
            return topstarttimestr;
        }

        public void setTopstarttimestr(Object topstarttimestr) {
            this.topstarttimestr = topstarttimestr;
        }

        public long getTopendtime() {
            return topendtime;
        }

        public void setTopendtime(long topendtime) {
            this.topendtime = topendtime;
        }

        public Object getTopendtimestr() {
            return topendtimestr;
        }

        public void setTopendtimestr(Object topendtimestr) {
            this.topendtimestr = topendtimestr;
        }

        public Object getType() {
            return type;
        }

        public void setType(Object type) {
            this.type = type;
        }

        public String getManageurl() {
            return manageurl;
        }

        public void setManageurl(String manageurl) {
            this.manageurl = manageurl;
        }

        public Object getPortalurl() {
            return portalurl;
        }

        public void setPortalurl(Object portalurl) {
            this.portalurl = portalurl;
        }

        public String getAppportalurl() {
            return appportalurl;
        }

        public void setAppportalurl(String appportalurl) {
            this.appportalurl = appportalurl;
        }

        public String getSight() {
            return sight;
        }

        public void setSight(String sight) {
            this.sight = sight;
        }

        public Object getCreatetime() {
            return createtime;
        }

        public void setCreatetime(Object createtime) {
            this.createtime = createtime;
        }

        public Object getCreatetimestr() {
            return createtimestr;
        }

        public void setCreatetimestr(Object createtimestr) {
            this.createtimestr = createtimestr;
        }

        public long getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(long updatetime) {
            this.updatetime = updatetime;
        }

        public Object getUpdatetimestr() {
            return updatetimestr;
        }

        public void setUpdatetimestr(Object updatetimestr) {
            this.updatetimestr = updatetimestr;
        }

        public int getLogosize() {
            return logosize;
        }

        public void setLogosize(int logosize) {
            this.logosize = logosize;
        }

        public int getLogoclass() {
            return logoclass;
        }

        public void setLogoclass(int logoclass) {
            this.logoclass = logoclass;
        }

        public String getPhonecode() {
            return phonecode;
        }

        public void setPhonecode(String phonecode) {
            this.phonecode = phonecode;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public Object getPlatformCode() {
            return platformCode;
        }

        public void setPlatformCode(Object platformCode) {
            this.platformCode = platformCode;
        }

        public String getIsdefault() {
            return isdefault;
        }

        public void setIsdefault(String isdefault) {
            this.isdefault = isdefault;
        }

        public Object getCreateuser() {
            return createuser;
        }

        public void setCreateuser(Object createuser) {
            this.createuser = createuser;
        }

        public String getUpdateuser() {
            return updateuser;
        }

        public void setUpdateuser(String updateuser) {
            this.updateuser = updateuser;
        }

        public int getActivate() {
            return activate;
        }

        public void setActivate(int activate) {
            this.activate = activate;
        }

        public int getSeq() {
            return seq;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public String getSightrole() {
            return sightrole;
        }

        public void setSightrole(String sightrole) {
            this.sightrole = sightrole;
        }

        public int getIslock() {
            return islock;
        }

        public void setIslock(int islock) {
            this.islock = islock;
        }

        public Object getSpName() {
            return spName;
        }

        public void setSpName(Object spName) {
            this.spName = spName;
        }

        public Object getAppCode() {
            return appCode;
        }

        public void setAppCode(Object appCode) {
            this.appCode = appCode;
        }

        public Object getIsAdded() {
            return isAdded;
        }

        public void setIsAdded(Object isAdded) {
            this.isAdded = isAdded;
        }

        public Object getIsUpApp() {
            return isUpApp;
        }

        public void setIsUpApp(Object isUpApp) {
            this.isUpApp = isUpApp;
        }

        public String getApptype() {
            return apptype;
        }

        public void setApptype(String apptype) {
            this.apptype = apptype;
        }

        public Object getFirgures() {
            return firgures;
        }

        public void setFirgures(Object firgures) {
            this.firgures = firgures;
        }
    }

    /**
     * Entry of the outer firgures list. Like MicroappsBean it only carries values: its int fields
     * stay 0 and its strings stay null until set.
     */
    public static class FirguresBean implements Serializable {

        private Object description;
        private String imgurl;
        /**
         * orgaid and platformcode are Strings here, while MicroappsBean keeps orgaid and
         * platformCode as Object.
         */
        private String orgaid;
        private String platformcode;
        /**
         * An int here, unlike the String isdefault in MicroappsBean.
         */
        private int isdefault;
        private int isplatform;
        private int id;

        public Object getDescription() {
            return description;
        }

        public void setDescription(Object description) {
            this.description = description;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        public String getOrgaid() {
            return orgaid;
        }

        public void setOrgaid(String orgaid) {
            this.orgaid = orgaid;
        }

        public String getPlatformcode() {
            return platformcode;
        }

        public void setPlatformcode(String platformcode) {
            this.platformcode = platformcode;
        }

        public int getIsdefault() {
            return isdefault;
        }

        public void setIsdefault(int isdefault) {
            this.isdefault = isdefault;
        }

        public int getIsplatform() {
            return isplatform;
        }

        public void setIsplatform(int isplatform) {
            this.isplatform = isplatform;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
