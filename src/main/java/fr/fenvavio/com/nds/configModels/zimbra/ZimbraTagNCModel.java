package fr.fenvavio.com.nds.configModels.zimbra;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One tag of a ZimbraNCModel, stored in its tags map.
 */
@XStreamAlias("ZimbraTagNCModel")
public class ZimbraTagNCModel {
}
