package fr.fenvavio.com.stockmanager;

import java.time.ZonedDateTime;
import java.util.UUID;

/**
 * One event (a place, a date, a trial and its speciality) that a session can be attached to.
 */
public class EventModel {

    /**
     * Events come from the server or the cache through XStream, which sets every field.
     */
    protected UUID uuid = UUID.randomUUID();
    protected ZonedDateTime date = ZonedDateTime.now();
    protected String location = "";
    protected String epreuve = "";
    protected String specialite = "";

    public UUID getUuid() {
        return uuid;
    }

    public ZonedDateTime getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }

    public String getEpreuve() {
        return epreuve;
    }

    public String getSpecialite() {
        return specialite;
    }

}
