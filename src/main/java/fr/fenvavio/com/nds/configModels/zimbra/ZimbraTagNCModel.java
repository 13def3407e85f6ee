package fr.fenvavio.com.nds.configModels.zimbra;

/**
 * One tag of a ZimbraNCModel, stored in its tags map.
 */
public class ZimbraTagNCModel {
}
