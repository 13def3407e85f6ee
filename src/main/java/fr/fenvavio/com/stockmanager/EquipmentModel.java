/*
 * Describes one piece of equipment: category, brand, model, name, description, serial number,
 * status, a random identifier, a consolidated comment with an optional session UUID, and comments
 * keyed by timestamp. EquipmentType and EquipmentStatus each give every constant a French display
 * label and an icon class string. Under XmlAccessType.NONE, JAXB binds only annotated members, and
 * the comments map is the only annotated member here.
 */
package fr.fenvavio.com.stockmanager;

import java.time.ZonedDateTime;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class EquipmentModel {

    /**
     * Both switch expressions must be exhaustive, so a new type needs a case in each. lens and
     * viewfinder reuse the question icon of notcategorised.
     */
    public enum EquipmentType {
        notcategorised, camera, recorder, pack, television, lens, computer, hf, tripod, viewfinder, vehicle;

        public String getName(){
            return switch (this){
                case notcategorised : yield "Non catégorisé";
                case camera : yield "Camera";
                case computer : yield "Ordinateur";
                case hf : yield "Système HF";
                case lens : yield "Objectif";
                case pack : yield "Pack";
                case recorder : yield "Magnéto";
                case television : yield "Télévision";
                case tripod : yield "Tripod";
                case viewfinder : yield "Viseur";
                case vehicle : yield "Véhicule";
            };
        }

        public String getIcon(){
            return switch (this){
                case notcategorised : yield "fa fa-question";
                case camera : yield "fa fa-video";
                case computer : yield "fa fa-laptop";
                case hf : yield "fa fa-wifi";
                case lens : yield "fa fa-question";
                case pack : yield "fa fa-cube";
                case recorder : yield "fa fa-hdd-o";
                case television : yield "fa fa-television";
                case tripod : yield "fa fa-angle-up";
                case viewfinder : yield "fa fa-question";
                case vehicle : yield "fa fa-car";
            };
        }
    }

    /**
     * Like EquipmentType, both switches cover all six constants, so a new status needs a case in
     * each.
     */
    public enum EquipmentStatus {
        unknown, available, unavailable, problem, maintenance, hidden;

        public String getName(){
            return switch (this){
                case available : yield "Disponible";
                case maintenance : yield "Maintenance";
                case unavailable : yield "Non disponible";
                case unknown : yield "Inconnu";
                case problem  : yield "En panne";
                case hidden  : yield "Caché";
            };
        }

        public String getIcon(){
            return switch (this){
                case available : yield "fa fa-check";
                case maintenance : yield "fa fa-wrench";
                case unavailable : yield "fa fa-sign-out";
                case unknown : yield "fa fa-question";
                case problem  : yield "fa fa-times";
                case hidden  : yield "fa fa-eye-slash";
            };
        }
    }

    /**
     * Keyed by ZonedDateTime, so two comments with an equal timestamp share one entry and the
     * later put replaces the earlier one. ConcurrentHashMap rejects null keys and values.
     */
    @XmlElement(name = "comment")
    protected final ConcurrentMap<ZonedDateTime, CommentModel> comments = new ConcurrentHashMap<>();

    /**
     * Each instance gets a fresh random UUID; setUuid gives an object an existing identity.
     */
    protected UUID uuid = UUID.randomUUID();
    protected EquipmentType type = EquipmentType.notcategorised;
    protected String brand = "";
    protected String model = "";
    protected String name = "";
    protected String description= "";
    protected EquipmentStatus status = EquipmentStatus.unknown;
    protected String serialNumber = "";
    /**
     * Null until setConsolidatedSessionUuid is called.
     */
    protected UUID consolidatedSessionUuid = null;
    protected String consolidatedComment = "";

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public EquipmentType getType() {
        return type;
    }

    public void setType(EquipmentType type) {
        this.type = type;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EquipmentStatus getStatus() {
        return status;
    }

    public void setStatus(EquipmentStatus status) {
        this.status = status;
    }

    public String getConsolidatedComment() {
        return consolidatedComment;
    }

    public void setConsolidatedComment(String consolidatedComment) {
        this.consolidatedComment = consolidatedComment;
    }

    /**
     * Returns the live final map, not a copy, so callers add and remove comments on it directly.
     */
    public ConcurrentMap<ZonedDateTime, CommentModel> getComments() {
        return comments;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public UUID getConsolidatedSessionUuid() {
        return consolidatedSessionUuid;
    }

    public void setConsolidatedSessionUuid(UUID consolidatedSessionUuid) {
        this.consolidatedSessionUuid = consolidatedSessionUuid;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }



}
