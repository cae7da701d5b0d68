package com.elnoren.mobile;

import com.elnoren.fanya.common.UrlConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.UnitConfigInfo;

/**
 * Points the course URLs at the mirror domains of the current account's unit.
 */
public class MirrorConfigHelper {

    /**
     * Uses the unit's six mirror domains when all are set, and the default domains otherwise.
     */
    public static void applyMirrorConfig() {
        if (!AccountManager.getInstance().hasMirrorDomains()) {
            UrlConfig.setAllUrls(null, null, null, null, null, null);
            return;
        }
        UnitConfigInfo config = AccountManager.getInstance().getCurrentAccount().getUnitConfigInfo();
        Mirror mirror = config.getMirror();
        UrlConfig.setAllUrls(mirror.getCourseDomain(), mirror.getFanyaAppDomain(), mirror.getMoocDomain(),
                mirror.getPassport2Domain(), mirror.getStudyStatisticalDomain(), mirror.getStatisticalWebDomain());
    }
}
