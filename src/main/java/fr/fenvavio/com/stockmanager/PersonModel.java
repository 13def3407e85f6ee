/*
 * Stores a person record with a name, card id, random UUID and an active or inactive status; each
 * status gives a French label and an icon class string. No member is annotated, so under
 * XmlAccessType.NONE JAXB binds none of its fields.
 */
package fr.fenvavio.com.stockmanager;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.NONE)
public class PersonModel {

    public enum PersonStatus {
        active,inactive;

        public String getName(){
            return switch (this){
                case active : yield "Actif";
                case inactive : yield "Inactif";
            };
        }

        public String getIcon(){
            return switch (this){
                case active : yield "fa fa-check";
                case inactive : yield "fa fa-eye-slash";
            };
        }

    }

    protected String name = "";
    /**
     * Each instance gets a new random UUID; setUuid assigns an existing one.
     */
    protected UUID uuid = UUID.randomUUID();
    protected String cardId = "";
    /**
     * New persons start inactive.
     */
    protected PersonStatus status = PersonStatus.inactive;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public PersonStatus getStatus() {
        return status;
    }

    public void setStatus(PersonStatus status) {
        this.status = status;
    }
}
