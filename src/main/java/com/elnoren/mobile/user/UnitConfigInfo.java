/*
 * Serializable per-unit configuration made of an int flag and a nested Mirror that carries six
 * service domain strings. Callers fill the Mirror through its setters, then ask isEmpty whether
 * any domain was configured at all. UnitConfigInfo does no checking of its own, and both of its
 * fields are returned exactly as they were stored.
 */
package com.elnoren.mobile.user;

import com.gartetor.util.StringUtils;

import java.io.Serializable;

public class UnitConfigInfo implements Serializable {

    /**
     * This field is null until setMirror is called, so a caller must check it before calling
     * getMirror().isEmpty().
     */
    private Mirror mirror;
    /**
     * A plain int that defaults to 0 when it is never set; nothing in this class gives meaning to
     * any particular value.
     */
    private int unitPrivate;

    public Mirror getMirror() {
        return mirror;
    }

    public void setMirror(Mirror mirror) {
        this.mirror = mirror;
    }

    public int getUnitPrivate() {
        return unitPrivate;
    }

    public void setUnitPrivate(int unitPrivate) {
        this.unitPrivate = unitPrivate;
    }

    /**
     * Mirror is declared without static, so each instance keeps a hidden reference to the
     * UnitConfigInfo that created it. Building one therefore needs an outer instance, as in
     * outer.new Mirror(), and serializing a Mirror also writes that outer object.
     */
    public class Mirror implements Serializable {
        private String StatisticalWebDomain;
        private String Passport2Domain;
        private String CourseDomain;  //	课程接口域名
        private String FanyaAppDomain;       //应用接口域名
        private String StudyStatisticalDomain;
        private String MoocDomain;

        public String getStatisticalWebDomain() {
            return StatisticalWebDomain;
        }

        /**
         * Field names begin with a capital letter and parameter names with a lower-case one, which
         * is why the setters can assign without this. If a parameter were renamed to exactly match
         * its field, the assignment would only set the parameter to itself.
         */
        public void setStatisticalWebDomain(String statisticalWebDomain) {
            StatisticalWebDomain = statisticalWebDomain;
        }

        public String getPassport2Domain() {
            return Passport2Domain;
        }

        public void setPassport2Domain(String passport2Domain) {
            Passport2Domain = passport2Domain;
        }

        public String getCourseDomain() {
            return CourseDomain;
        }

        public void setCourseDomain(String courseDomain) {
            CourseDomain = courseDomain;
        }

        public String getFanyaAppDomain() {
            return FanyaAppDomain;
        }

        public void setFanyaAppDomain(String fanyaAppDomain) {
            FanyaAppDomain = fanyaAppDomain;
        }

        public String getStudyStatisticalDomain() {
            return StudyStatisticalDomain;
        }

        public void setStudyStatisticalDomain(String studyStatisticalDomain) {
            StudyStatisticalDomain = studyStatisticalDomain;
        }

        public String getMoocDomain() {
            return MoocDomain;
        }

        public void setMoocDomain(String moocDomain) {
            MoocDomain = moocDomain;
        }

        // true when no domain is configured
        public boolean isEmpty() {
            // All six domains must be empty, as StringUtils.isEmpty judges, for this to return
            // true. A single configured domain makes the mirror non-empty, so a new domain field
            // must be added here too.
            return StringUtils.isEmpty(StatisticalWebDomain) && StringUtils.isEmpty(Passport2Domain)
                    && StringUtils.isEmpty(CourseDomain) && StringUtils.isEmpty(FanyaAppDomain)
                    && StringUtils.isEmpty(StudyStatisticalDomain) && StringUtils.isEmpty(MoocDomain);
        }
    }
}
