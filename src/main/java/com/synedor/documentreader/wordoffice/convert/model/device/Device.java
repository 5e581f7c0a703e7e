/*
 * Plain record of a registered device, filled by Gson by matching field names.
 */
package com.synedor.documentreader.wordoffice.convert.model.device;

import java.util.Date;

public class Device {
    public int id;
    public int type;
    public int status;

    public int active;

    public String device_id;
    public String name;

    public Date created_at;
    public Date updated_at;

    public int server_id;
}
