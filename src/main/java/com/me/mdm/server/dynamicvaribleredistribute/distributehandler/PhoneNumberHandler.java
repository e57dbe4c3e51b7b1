/*
 * Detects whether a device's reported SIM phone numbers differ from the stored ones and, on the
 * first difference, asks for the device's phone-number profiles to be redistributed. Each reported
 * SIM is matched by IMEI against the MdSIMInfo rows of the stored inventory data object. The
 * base-class model field must be set first, because redistribution reads the resource and customer
 * IDs from it.
 */
package com.me.mdm.server.dynamicvaribleredistribute.distributehandler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.mdm.server.config.DynamicValueModifiedHandler;
import com.me.mdm.server.dynamicvaribleredistribute.model.InventoryChangeModel;
import com.me.mdm.server.dynamicvaribleredistribute.model.PhoneNumberModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PhoneNumberHandler extends InventoryChangeHandler{

    public static Logger logger = Logger.getLogger("MDMLogger");

    public void proccessOperactions(InventoryChangeModel  inventoryChangeModel) {
        // Must run first: redistribution() reads the model from this handler's field, not from
        // the parameter.
        super.proccessOperactions(inventoryChangeModel);

        ArrayList<HashMap> simList = ((PhoneNumberModel) inventoryChangeModel).getSimInfoList();     // SIM info from mdm
        DataObject simInfoDO = inventoryChangeModel.getInventoryDetails();   // Old sim list

        try {

            if(simInfoDO != null && !simInfoDO.isEmpty())
            {
                // The customer ID is copied onto the model because redistribution() passes it on;
                // it is only set when stored data exists, and redistribution can only happen
                // inside this block.
                inventoryChangeModel.setCustomerID((Long) simInfoDO.getValue("Resource", "CUSTOMER_ID",(Criteria) null));
                String primaryImei =(String) simInfoDO.getValue("MdDeviceInfo", "IMEI",(Criteria) null);

                if(simList.size() > 0)
                {
                    String configIdsType;
                    Iterator iterator = simList.iterator();
                    while(iterator.hasNext())
                    {
                        HashMap simDetails = (HashMap) iterator.next();
                        String oldPhoneNumber = null;
                        String imei = (String) simDetails.get("IMEI");
                        // Spaces are removed before matching, so a reported "35 12" is looked up
                        // as "3512".
                        imei = imei.replace(" ","");
                        Criteria mdSimImeiCri = new Criteria(new Column("MdSIMInfo", "IMEI"), imei, QueryConstants.EQUAL);
                        Row simDetailsRow;
                        if(primaryImei.equals(imei))
                        {
                            simDetailsRow = simInfoDO.getRow("MdSIMInfo",mdSimImeiCri);
                            configIdsType = "PHONE_NUMBER";
                        }
                        else
                        {
                            simDetailsRow = simInfoDO.getRow("MdSIMInfo",mdSimImeiCri);
                            configIdsType = "PHONE_NUMBER";
                        }
                        // A missing reported number becomes empty, so null and "" compare as equal
                        // below.
                        String newphonenumber = simDetails.get("PHONE_NUMBER")==null?"":(String)simDetails.get("PHONE_NUMBER");
                        // An IMEI with no stored row is a new SIM, which counts as a change.
                        if(simDetailsRow==null){
                            redistribution(configIdsType);
                            return;
                        }
                        else
                        {
                            oldPhoneNumber = simDetailsRow.get("PHONE_NUMBER")==null?"":(String)simDetailsRow.get("PHONE_NUMBER");
                        }

                        // Only the first changed SIM triggers a redistribution; the method returns
                        // there, so later entries are not checked.
                        if(!oldPhoneNumber.equals(newphonenumber))
                        {
                            redistribution(configIdsType);
                            return;
                        }
                    }
                }
            }

        }
        catch (Exception e)
        {
            // Failures inside the try, such as a reported entry without an IMEI, are logged at
            // INFO and not rethrown, so the caller sees a normal return.
            logger.log(Level.INFO,"Unknown expection happend in the phonenumber handler proccessOperactions() function",e);
        }
    }

    /**
     * Uses the model stored by the base class; configIdsType names which dynamic-value configs to
     * redistribute, and the callers here only pass PHONE_NUMBER.
     */
    private void redistribution(String configIdsType)
    {
        DynamicValueModifiedHandler dynamicValueModifiedHandler = new DynamicValueModifiedHandler();
        dynamicValueModifiedHandler.redistributeProfileToDevice(inventoryChangeModel.getResourceID(),inventoryChangeModel.getCustomerID(),configIdsType);


    }
}
