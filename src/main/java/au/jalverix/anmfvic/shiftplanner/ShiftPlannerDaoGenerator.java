/*
 * Builds the greenDAO schema for the app's local database and generates the entity and DAO classes
 * from it, running as its own program through main. main sets the schema version and the package
 * for generated classes, adds each entity through one helper, and writes the sources under
 * app/src/main/java relative to the working directory. EmployerConfig is built first and passed
 * along because ShiftType holds a to-one link to it. Each entity and camelCase property becomes an
 * upper-case, underscore-separated table and column, which are the names the open helper's
 * migrations alter by hand.
 */
package au.jalverix.anmfvic.shiftplanner;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Property;
import de.greenrobot.daogenerator.Schema;

public class ShiftPlannerDaoGenerator {
    public static void main(String[] args) throws Exception {

        // Version 121 matches the highest step in the open helper's onUpgrade. Raising it needs a
        // matching migration there, or existing databases keep their old tables while the
        // generated DAOs expect new columns.
        Schema schema = new Schema(121, "au.jalverix.anmfvic.shiftplanner.models");

        // Keeps hand-written code placed inside the generated KEEP sections when the classes are
        // generated again.
        schema.enableKeepSectionsByDefault();

        Entity employerConfig = addEmployerConfig(schema);

        addShift(schema, employerConfig);

        addFeed(schema);

        addNote(schema);

        addEventRegistration(schema);

        addMemberStore(schema);

        addLogging(schema);

        new DaoGenerator().generateAll(schema, "app/src/main/java");
    }

    private static void addShift(Schema schema, Entity employerConfig) {
        Entity shiftType = schema.addEntity("ShiftType");
        shiftType.addIdProperty();
        shiftType.addIntProperty("colour");
        shiftType.addStringProperty("name");
        shiftType.addDateProperty("tstart");
        shiftType.addDateProperty("tend");


        Entity shift = schema.addEntity("Shift");
        shift.addIdProperty();
        shift.addDateProperty("date");
        // Associations
        Property shiftTypeId = shift.addLongProperty("shiftTypeId").getProperty();
        shift.addToOne(shiftType, shiftTypeId);

        Entity shiftIcon = schema.addEntity("ShiftIcon");
        shiftIcon.addIdProperty();
        shiftIcon.addStringProperty("iconName");
        shiftIcon.addStringProperty("fontChar");
        shiftType.addToOne(shiftIcon, shiftType.addLongProperty("shiftIconId").getProperty());
        // These ShiftType columns come after the others. Older databases gain them through ALTER
        // TABLE in the open helper rather than a rebuilt table.
        shiftType.addToOne(employerConfig, shiftType.addLongProperty("employerConfigId").getProperty());
        shiftType.addStringProperty("qualificationCode");
        shiftType.addStringProperty("qualificationName");
        shiftType.addStringProperty("type");
        shiftType.addStringProperty("location");

    }

    private static Entity addEmployerConfig(Schema schema) {
        Entity employerConfig = schema.addEntity("EmployerConfig");
        employerConfig.addIdProperty();
        employerConfig.addStringProperty("employerId");
        employerConfig.addStringProperty("employerName");
        employerConfig.addStringProperty("payCode");
        employerConfig.addStringProperty("employmentType");
        employerConfig.addDateProperty("nominalPayPeriodStartDate");
        employerConfig.addBooleanProperty("phoneAllowance");
        employerConfig.addBooleanProperty("uniformAllowance");
        employerConfig.addBooleanProperty("laundryAllowance");
        employerConfig.addDateProperty("cupDayHoliday");

        return employerConfig;
    }

    private static void addFeed(Schema schema) {
        Entity feed = schema.addEntity("Feed");
        feed.addIdProperty();
        feed.addStringProperty("name");
        feed.addStringProperty("slug");
        feed.addStringProperty("icon");
        feed.addBooleanProperty("enabled");
        feed.addBooleanProperty("enabledEventsFilter");
    }

    private static void addNote(Schema schema) {
        Entity note = schema.addEntity("Note");
        note.addIdProperty();
        note.addDateProperty("date");
        note.addStringProperty("summary");
    }

    private static void addEventRegistration(Schema schema) {
        Entity eventRegistration = schema.addEntity("EventRegistration");
        eventRegistration.addIdProperty();
        // event_uid may not be null and is unique, so each event has at most one registration row.
        // The index also speeds lookups by it.
        eventRegistration.addStringProperty("event_uid").notNull().unique().index();
        eventRegistration.addStringProperty("summary");
        eventRegistration.addDateProperty("date");
        eventRegistration.addByteArrayProperty("event");
        eventRegistration.addStringProperty("status");
        eventRegistration.addStringProperty("message");
        eventRegistration.addStringProperty("bluetoothUUID");
        eventRegistration.addStringProperty("updateTag");
        eventRegistration.addBooleanProperty("geofenceTriggered");
        eventRegistration.addDateProperty("geofenceLastAdded");
    }

    private static void addMemberStore(Schema schema) {
        Entity memberStore = schema.addEntity("MemberStore");
        memberStore.addIdProperty();
        // MemberStore and Logging are key/value tables with a unique, non-null key, so a plain
        // insert of a key that already exists fails.
        memberStore.addStringProperty("key").notNull().unique().index();
        memberStore.addStringProperty("value");
    }

    private static void addLogging(Schema schema) {
        Entity logging = schema.addEntity("Logging");
        logging.addIdProperty();
        logging.addStringProperty("key").notNull().unique().index();
        logging.addByteArrayProperty("object");
    }

}
