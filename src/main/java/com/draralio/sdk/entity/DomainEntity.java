package com.draralio.sdk.entity;

public class DomainEntity {

    private ServiceDomain service_domain;
    private String report_domain;
    private String ad_domain;
    private String[] init_domain;

    public ServiceDomain getService_domain() {
        return service_domain;
    }

    public String getReport_domain() {
        return report_domain;
    }

    public String getAd_domain() {
        return ad_domain;
    }

    public String[] getInit_domain() {
        return init_domain;
    }

    public static class ServiceDomain {

        private String common;
        private String core;
        private String comment;
        private String stati;

        public String getCommon() {
            return common;
        }

        public String getCore() {
            return core;
        }

        public String getComment() {
            return comment;
        }

        public String getStati() {
            return stati;
        }
    }
}
