package au.jalverix.anmfvic.shiftplanner.models;

import android.content.Context;

import au.jalverix.anmfvic.shiftplanner.DaoHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in member as sent by the server. It is kept in the MemberStore table with one row per
 * field, under the same keys as the JSON.
 */
public class Member {

    private static final String MEMBER_NUMBER = "member_number";
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String IS_FINANCIAL = "is_financial";

    private String memberNumber;
    private String memberName;
    private String memberType;
    private boolean financial;

    /**
     * The member number is required; a missing name or type gives an empty string and a missing
     * financial flag gives false.
     */
    public Member(JSONObject object) throws JSONException {
        this(object.getString(MEMBER_NUMBER),
                JsonModel.has(object, NAME) ? object.getString(NAME) : "",
                JsonModel.has(object, TYPE) ? object.getString(TYPE) : "",
                JsonModel.getBoolean(object, IS_FINANCIAL));
    }

    private Member(String memberNumber, String memberName, String memberType, boolean financial) {
        this.memberNumber = memberNumber;
        this.memberName = memberName;
        this.memberType = memberType;
        this.financial = financial;
    }

    /**
     * Writes every field, replacing the row already stored under the same key.
     */
    public void save(Context context) {
        MemberStoreDao dao = DaoHelper.getDaoSession(context).getMemberStoreDao();
        store(dao, MEMBER_NUMBER, memberNumber);
        store(dao, NAME, memberName);
        store(dao, TYPE, memberType);
        store(dao, IS_FINANCIAL, String.valueOf(financial));
    }

    private static void store(MemberStoreDao dao, String key, String value) {
        MemberStore row = new MemberStore();
        row.setKey(key);
        row.setValue(value);
        // The key column is unique, so the insert takes the place of any earlier row for it.
        dao.insertOrReplace(row);
    }

    /**
     * Rebuilds the member saved by save, or returns null when no member number is stored, e.g.
     * after the rows were cleared on sign-out.
     */
    public static Member load(Context context) {
        Map<String, String> values = new HashMap<>();
        for (MemberStore row : DaoHelper.getDaoSession(context).getMemberStoreDao().loadAll()) {
            values.put(row.getKey(), row.getValue());
        }

        if (values.get(MEMBER_NUMBER) == null) {
            return null;
        }
        return new Member(values.get(MEMBER_NUMBER), values.get(NAME), values.get(TYPE),
                Boolean.parseBoolean(values.get(IS_FINANCIAL)));
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberType() {
        return memberType;
    }

    public boolean isFinancial() {
        return financial;
    }
}
