/*
 * Records one comment: a CommentType, free text plus extra text, an optional session UUID, and a
 * timestamp that getDateString formats as day/month/year, a dash, then 24-hour hours and minutes.
 */
package fr.fenvavio.com.stockmanager;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

public class CommentModel {

    /**
     * Null until setUuidSession is called.
     */
    protected UUID uuidSession;

    /**
     * Each constant maps to a French display label through getName and to an icon string through
     * getIcon. Both switch expressions must be exhaustive, so a new constant needs a case in each.
     */
    public enum CommentType {
        comment, problem, acknowledge, maintenance, resolved;

        public String getName(){
            return switch (this){
                case comment : yield "Commentaire";
                case acknowledge : yield "Pris en compte";
                case maintenance : yield "Maintenance";
                case problem : yield "Probléme";
                case resolved  : yield "Résolu";
            };
        }

        public String getIcon(){
            return switch (this){
                case comment : yield "";
                case problem : yield "";
                case acknowledge : yield "";
                case maintenance  : yield "";
                case resolved  : yield "";
            };
        }
    }

    /**
     * Defaults to the moment of construction, in the system default time zone.
     */
    protected ZonedDateTime datetime = ZonedDateTime.now();
    protected CommentType type = CommentType.comment;
    protected String comment = "";
    protected String extracomment = "";

    public String getExtracomment() {
        return extracomment;
    }

    public void setExtracomment(String extracomment) {
        this.extracomment = extracomment;
    }

    public UUID getUuidSession() {
        return uuidSession;
    }

    public void setUuidSession(UUID uuidSession) {
        this.uuidSession = uuidSession;
    }

    public ZonedDateTime getDatetime() {
        return datetime;
    }

    public String getDateString(){
        return DateTimeFormatter.ofPattern("dd/MM/yyyy - HH:mm").format(datetime);
    }

    public void setDatetime(ZonedDateTime datetime) {
        this.datetime = datetime;
    }

    public CommentType getType() {
        return type;
    }

    public void setType(CommentType type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

}
