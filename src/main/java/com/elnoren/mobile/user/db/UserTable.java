/*
 * Describes the local user table to BaseTable: its name, its column names, a parallel list of SQL
 * type strings, and no indexes. The base class obtains all of these only through the four
 * overridden getters, each of which returns a static constant.
 */
package com.elnoren.mobile.user.db;

import com.elnoren.core.db.BaseTable;

public final class UserTable extends BaseTable {

    public static final String USER_TABLE = "user";

    /**
     * Every table column is named by one of these values, so changing a value changes the column
     * name that getColumns reports.
     */
    public static final String UNIT_ID = "unitID";
    public static final String ID = "id";
    public static final String PUID = "puid";
    public static final String NAME = "name";
    public static final String PASSWORD = "password";
    public static final String CX_ID = "cxId";
    public static final String ROLE_ID = "roleId";
    public static final String REAL_NAME = "realName";
    public static final String NICK_NAME = "nickName";
    public static final String DEPARTMENT = "department";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String AVATAR_URL = "avatarUrl";
    public static final String SEX = "sex";

    public static final String TYPE = "type";
    public static final String ACCOUNT_TYPE = "accountType";
    public static final String RIGHTS = "rights";

    public static final String JSON_STRING = "jsonString";

    public static final String INVITE_CODE = "invitecode";
    public static final String CODE_INFO = "codeInfo";
    public static final String UNIT_CONFIG = "unitConfig";
    public static final String CODE_INFOS = "codeInfos";
    public static final String UNIT_CONFIG_INFO = "unitConfigInfo";
    public static final String COPY_RIGHT = "copyRight";//版权信息
    public static final String CONTROL_INFO = "controlInfo";
    public static final String ACCOUNT_INFO = "accountInfo";//第三方账户接入信息
    public static final String IS_CERTIFY = "isCertify";//是否实名认证
    public static final String BOUND_ACCOUNT = "boundAccount";//绑定账号
    public static final String INDUSTRY = "industry";//用户所在行业

    /**
     * Order matters here. Each name pairs by position with COLUMN_TYPES, so adding or moving a
     * name means editing the type list at the same index. ACCOUNT_TYPE comes before TYPE here, the
     * reverse of the order in which they are declared above.
     */
    public static final String[] COLUMN_NAMES = {UNIT_ID, ID, PUID, NAME,
            PASSWORD, CX_ID, ROLE_ID, REAL_NAME, NICK_NAME, DEPARTMENT, EMAIL,
            PHONE, AVATAR_URL, SEX, ACCOUNT_TYPE, TYPE, RIGHTS, JSON_STRING, INVITE_CODE, CODE_INFO, UNIT_CONFIG, CODE_INFOS, UNIT_CONFIG_INFO, COPY_RIGHT, CONTROL_INFO, ACCOUNT_INFO, IS_CERTIFY, BOUND_ACCOUNT, INDUSTRY};

    public static final String[] COLUMN_TYPES = {" text", " text", " text", " text", " text", " text", " text", " text"
            , " text", " text", " text", " text", " text", " text", " integer", " integer", " integer", " text", " text", " text", " text", " text", " text", " integer", " text", " text", " text", " text", " integer"};

    @Override
    public String[] getColumns() {
        // This returns the static array itself rather than a copy, so it stays in step with
        // getColumnTypes by index.
        return COLUMN_NAMES;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String getTableName() {
        return USER_TABLE;
    }

    @Override
    public String[] getIndexes() {
        // No index definitions are supplied for this table.
        return null;
    }
}
