/*
 * Holds one machine's connection and identity fields as parsed strings.
 */
package com.valnorex.rakuten.JsonParse;

public class MachineInfo {
    public String controller_port;
    public String service_code;
    public String no;
    public String streamer_ip;
    public String move_type;
    public String controller_ip;
    public String streamer_port;

    public MachineInfo(){};

    /**
     * "no": "dai_018"形式から台番号をintで返却
     * @return 台番号
     */
    public int getDaiNo(){
        // Every "dai_" is removed and leading zeros vanish in parsing, so "dai_018" gives 18; any
        // other leftover text makes parseInt throw.
        return Integer.parseInt(no.replace("dai_",""));
    }



}
