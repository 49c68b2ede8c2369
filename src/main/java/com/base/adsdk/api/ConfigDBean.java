/*
 * Bean for the ad config response, read by field name. Any level that is missing comes back null,
 * so a reader must check data and adCfgRsp before reading ids. Missing int fields stay at 0.
 */
package com.base.adsdk.api;

/**
 * The gateway's ad config answer: status, and data.adCfgRsp with the mode and the ad ids.
 */
public class ConfigDBean {
    /**
     * Stays 0 when the response omits it, which is the same value as an explicit 0.
     */
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private AdCfgRspBean adCfgRsp;

        public AdCfgRspBean getAdCfgRsp() {
            return adCfgRsp;
        }

        public void setAdCfgRsp(AdCfgRspBean adCfgRsp) {
            this.adCfgRsp = adCfgRsp;
        }

        public static class AdCfgRspBean {
            /**
             * An absent isSd reads as 0, the same as a response that sends 0.
             */
            private int isSd;
            /**
             * The id and URL strings are null when absent; nothing here checks them.
             */
            private String hurl;
            private String insertId;
            private String juliangId;
            private String ttid;
            private String rewardId;

            public int getIsSd() {
                return isSd;
            }

            public void setIsSd(int isSd) {
                this.isSd = isSd;
            }

            public String getHurl() {
                return hurl;
            }

            public void setHurl(String hurl) {
                this.hurl = hurl;
            }

            public String getInsertId() {
                return insertId;
            }

            public void setInsertId(String insertId) {
                this.insertId = insertId;
            }

            public String getJuliangId() {
                return juliangId;
            }

            public void setJuliangId(String juliangId) {
                this.juliangId = juliangId;
            }

            public String getTtid() {
                return ttid;
            }

            public void setTtid(String ttid) {
                this.ttid = ttid;
            }

            public String getRewardId() {
                return rewardId;
            }

            public void setRewardId(String rewardId) {
                this.rewardId = rewardId;
            }

            @Override
            public String toString() {
                // Leaves out insertId, juliangId and ttid, so a log of this bean shows only isSd,
                // hurl and rewardId; for example, isSd 1, no hurl and rewardId r1 print as
                // AdCfgRspBean{isSd=1, hurl=null, rewardId=r1}.
                return "AdCfgRspBean{isSd=" + isSd + ", hurl=" + hurl + ", rewardId=" + rewardId + "}";
            }
        }
    }
}
