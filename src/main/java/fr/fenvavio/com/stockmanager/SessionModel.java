/*
 * Stores a session record: a type, a person UUID, start and end times, a location, a comment, an
 * optional EventModel, and equipment UUIDs keyed by time. Start and end are exposed as
 * ZonedDateTime, as day/month/year-hour:minute text, and as epoch seconds.
 */
package fr.fenvavio.com.stockmanager;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.bind.annotation.XmlElement;

public class SessionModel {

    /**
     * Both switch expressions must be exhaustive, so a new type needs a case in each.
     */
    public enum SessionType {
        notspecified, removal, deposit, administration;

        public String getName(){
            return switch (this){
                case removal : yield "Enlèvement matériel";
                case deposit : yield "Retour matériel";
                case administration : yield "Administration";
                case notspecified : yield "Inconnu";
            };
        }
        public String getIcon(){
            return switch (this){
                case removal : yield "fa fa-upload";
                case deposit : yield "fa fa-download";
                case administration : yield "fa fa-asterisk";
                case notspecified : yield "fa fa-question";
            };
        }
    }

    /**
     * Holds one equipment UUID per timestamp key: two entries at an equal time share a key, and
     * the later replaces the earlier. getEquipments returns this map itself, so callers edit it
     * directly; null keys or values are rejected.
     */
    @XmlElement(name = "equipment")
    protected final ConcurrentMap<ZonedDateTime,UUID> equipments = new ConcurrentHashMap<>();

    /**
     * Null until setPerson is called; it holds the person's UUID, not the person object.
     */
    protected UUID person = null;
    /**
     * start and end each call now() separately, so before any setter they both hold the creation
     * time, possibly a few nanoseconds apart.
     */
    protected ZonedDateTime start = ZonedDateTime.now();
    protected ZonedDateTime end = ZonedDateTime.now();
    protected UUID uuid= UUID.randomUUID();
    protected String location = "";
    protected String comment = "";
    protected SessionType type = SessionType.notspecified;
    protected EventModel event = null;

    public ZonedDateTime getStart() {
        return start;
    }

    public String getStartString(){
        return DateTimeFormatter.ofPattern("dd/MM/yyyy - HH:mm").format(start);
    }

    /**
     * toEpochSecond drops fractions of a second and gives the same instant whatever zone the value
     * carries.
     */
    public long getStartTimeStamp(){
        return start.toEpochSecond();
    }

    public void setStart(ZonedDateTime start) {
        this.start = start;
    }

    public ZonedDateTime getEnd() {
        return end;
    }

    public String getEndString(){
        return DateTimeFormatter.ofPattern("dd/MM/yyyy - HH:mm").format(end);
    }

    public long getEndTimeStamp(){
        return end.toEpochSecond();
    }

    public void setEnd(ZonedDateTime end) {
        this.end = end;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public SessionType getType() {
        return type;
    }

    public void setType(SessionType type) {
        this.type = type;
    }

    public ConcurrentMap<ZonedDateTime, UUID> getEquipments() {
        return equipments;
    }

    public UUID getPerson() {
        return person;
    }

    public void setPerson(UUID person) {
        this.person = person;
    }

    public EventModel getEvent() {
        return event;
    }

    public void setEvent(EventModel event) {
        this.event = event;
    }
}
