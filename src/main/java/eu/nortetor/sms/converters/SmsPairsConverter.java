/*
 * Reads and writes an SMS text format of key~value pairs joined by |, behind a one-character kind
 * indicator. Incoming order and location-request texts arrive with the indicator already removed
 * by SmsService and are walked pair by pair: convertToOrder builds an Order with tasks, contact
 * person and executor, and convertToLocationMsg returns the requester name. The outgoing builders
 * prepend their own indicator ('0' task confirmation, '1' task event, '2' location), and
 * comressSMS Base64-encodes text as UTF-8. The class keeps no instance fields, so each call
 * depends only on its arguments and the database lookups it makes.
 */
package eu.nortetor.sms.converters;

import android.util.Base64;

import eu.fensatia.UserProfileDataParser;
import eu.dorrario.Log.TransLogger;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Location;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.db.model.User;
import eu.nortetor.library.dictionaries.TaskEventTypes;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implementation of SMS messages converter
 */
public class SmsPairsConverter implements ISmsConverter{
    /**
     * Separates pairs; split gets it with a backslash prefix because | alone is regex alternation
     * and would split between every character.
     */
    public static String PAIRS_DIVIDER_SIGN = "|";
    /**
     * Separates key from value and is passed to split unescaped, which works because ~ has no
     * regex meaning.
     */
    public static String PAIRS_VALUE_SIGN = "~";

    /**
     * Base64-encodes the UTF-8 bytes of the text; with Base64.DEFAULT the output carries line
     * breaks every 76 characters and a trailing one.
     */
    public static String comressSMS(final String SMSToCompress) throws UnsupportedEncodingException {
        return Base64.encodeToString(SMSToCompress.getBytes("UTF-8"), Base64.DEFAULT);
    }
    /**
     * Keys are matched exactly and case-sensitively by the switches below, so "iO" here and the
     * "io" written by the outgoing builders are different keys.
     */
    private static final String PARAM_I_U = "iU";

    private static final String PARAM_IO = "iO";
    private static final String PARAM_IOF = "iOF";

    private static final String PARAM_IT = "iT";
    private static final String PARAM_ICT = "iCT";

    private static final String PARAM_TT = "tt";
    private static final String PARAM_LA = "la";
    private static final String PARAM_LO = "lo";

    private static final String PARAM_C = "c";

    private static final String PARAM_D = "d";

    private static final String PARAM_V = "v";


    private static final String PARAM_O_UN = "OUn";

    private static final String PARAM_UN = "un";

    private static final String PARAM_US = "us";

    private static final String PARAM_U_NL = "uNL";

    private static final String PARAM_UP = "up";
    private static final String PARAM_ID_USER = "Ui";



    private static final String PARAM_COMPANY_NAME = "cn";
    private static final String PARAM_STREET = "str";
    private static final String PARAM_NUMBER = "nr";
    private static final String PARAM_NOTE = "nt";
    private static final String PARAM_POST_CODE = "pc";
    private static final String PARAM_CITY = "ci";
    private static final String PARAM_COUNTRY = "co";



    @Override
    public Order convertToOrder(String message) {
        Order order = null;
        if(message != null){
            TransLogger.getLogger().e("Sms: start converting");
            String[] splitted = message.split("\\" + PAIRS_DIVIDER_SIGN);
            // Zero items arise only when the text consists solely of dividers, e.g. "||"; an empty
            // string still yields one empty item, which is skipped below.
            if(splitted.length== 0){
                 return null;
            }else{
                order = new Order();
                order.setTasks(new ArrayList<Task>());
                Task lastTask = null;

                TransUser contactPerson = new TransUser();
                TransUser executePerson = null;

                // The deprecated Date setters zero hour, minute and second in the local time zone
                // while milliseconds stay; st and et are offsets from this value.
                Date todaysDay = Calendar.getInstance().getTime();
                todaysDay.setHours(0);
                todaysDay.setMinutes(0);
                todaysDay.setSeconds(0);

                long todaysmilis = todaysDay.getTime();


                for(String splittedItem : splitted){
                    // A pair without a value, e.g. "c~" or "c", has fewer than two parts and is
                    // skipped; with a second ~ only the text before it becomes the value.
                    String[] pairsArr = splittedItem.split(PAIRS_VALUE_SIGN);
                    if(pairsArr.length < 2){
                        continue;
                    }
                    String pairKey = pairsArr[0];
                    String pairValue = pairsArr[1];

                    // An empty value in the middle position, e.g. "c~~x", rejects the whole order.
                    if(pairValue.length() == 0) return null;

                    TransLogger.getLogger().e("Sms: reading key - " + pairKey + " Value is - " + pairValue );
                    // Unknown keys have no effect; integer keys parsed with parseInt throw
                    // NumberFormatException out of this method on non-numeric text.
                    switch(pairKey){

                        case PARAM_IO:{
                            order.setIdOrder(Integer.parseInt(pairValue));
                        }break;

                        // Each iT opens a new task and later task keys fill that task, so an iT
                        // must precede its task's fields in the text.
                        case PARAM_IT:{
                            lastTask = new Task();
                            order.getTasks().add(lastTask);
                            lastTask.setIdTask(Integer.parseInt(pairValue));
                        }break;


                        case PARAM_TT:{
                            lastTask.setTaskType(pairValue);
                        }break;

                        case PARAM_C:{
                            lastTask.setComment(pairValue);
                        }break;

                        case PARAM_D:{
                            try {
                                // The value is scaled by 100000 to milliseconds, e.g. 17000000
                                // gives 1,700,000,000,000 ms; unlike the integer keys, a
                                // non-numeric value is only logged and leaves the date untouched.
                                lastTask.setDate(new Date(Long.parseLong(pairValue) * 100000L));
                            }catch (NumberFormatException e){
                                TransLogger.getLogger().d(e.getMessage());
                            }
                        }break;

                        case PARAM_COMPANY_NAME:{
                            lastTask.setCompanyName(pairValue);
                        }break;

                        case PARAM_ICT:{
                            lastTask.setIdConfirmationTask(Integer.parseInt(pairValue));
                        }break;

                        case PARAM_CITY:{
                            lastTask.setCity(pairValue);
                        }break;

                        case PARAM_COUNTRY:{
                            lastTask.setCountry(pairValue);
                        }break;

                        //get timediff from rounded todays
                        case "st":{
                            // e.g. st~510 gives 510 × 60000 = 30,600,000 ms, i.e. 8:30 after the
                            // truncated time computed above.
                            lastTask.setStartTime(new Date(Long.parseLong(pairValue)*60*1000 + todaysmilis ) );
                        }break;

                        //get timediff from rounded todays
                        case "et":{
                            lastTask.setEndTime(new Date(Long.parseLong(pairValue)*60*1000  + todaysmilis) );
                        }break;

                        case PARAM_NUMBER: { lastTask.setNumber(pairValue);
                        }break;
                        case  PARAM_POST_CODE : {lastTask.setPostCode(pairValue);
                        }break;
                        case  PARAM_NOTE: {lastTask.setAddressNote(pairValue);
                        }break;

                        case PARAM_STREET : {lastTask.setStreet(pairValue);
                        }break;

                        //user who executes the order
                        case PARAM_I_U:{
                            // The executor must be a known local user; an unknown id discards the
                            // whole order, which SmsService then reports as an unknown format.
                            User tmpUser = DatabaseManager.getInstance().getDBUsers().findUserByTransUserId(Integer.parseInt(pairValue));
                            if(tmpUser != null){
                                executePerson = tmpUser.getTransUser();
                            }else return null;

                        }break;

                        // Contact person keys share one outer case and are told apart by the inner
                        // switch.
                        case PARAM_UN:
                        case PARAM_US:
                        case PARAM_IOF:
                        case PARAM_U_NL:
                        case PARAM_UP:{

                            switch(pairKey){

                                case PARAM_IOF:
                                    contactPerson.setNoOffice(Integer.parseInt(pairValue));
                                break;

                                case PARAM_UN:
                                    contactPerson.setName(pairValue);
                                break;

                                case PARAM_US:
                                    contactPerson.setSurname(pairValue);
                                break;

                                case PARAM_UP:
                                    contactPerson.setPhone(pairValue);
                                break;

                                case PARAM_U_NL:
                                    contactPerson.setNoLogin(Integer.parseInt(pairValue));
                                break;

                            }

                        }break;



                    }
                }
                // The contact is attached only with positive office and login numbers and
                // non-empty name and surname; phone is optional. A failing contact is logged and
                // the order is still returned without it.
                if(contactPerson.getNoOffice() <= 0
                        || contactPerson.getNoLogin() <= 0
                        || (contactPerson.getName() == null || contactPerson.getName().length() == 0)
                        || (contactPerson.getSurname() == null || contactPerson.getSurname().length() == 0)

                        ){

                    TransLogger.getLogger().e("Sms: invalid ContactPerson (" + contactPerson.getTransId() + ", " + contactPerson.getName() + " " + contactPerson.getSurname() + ", " + contactPerson.getPhone());
                }else{
                    order.setContactPerson(contactPerson);
                }




                // Null when the text had no iU pair.
                order.setExecutePerson(executePerson);

                // Collections the SMS does not carry are set to empty lists.
                order.setCargoes(new ArrayList<>());
                order.setAdrs(new ArrayList<>());
                order.setBodies(new ArrayList<>());
                order.setRequirements(new ArrayList<>());
                order.setLoadTypes(new ArrayList<>());


                // Every parsed task gets a back-reference to its order.
                for(Task t : order.getTasks()){
                    t.setOrder(order);
                }

            }
        }
        return order;
    }

    @Override
    public boolean isValid(String message) {

        message = message.substring(1);
        return message.contains(PAIRS_DIVIDER_SIGN) && message.contains(PAIRS_VALUE_SIGN);
    }

    @Override
    public String convertTaskToSMS(Task taskConfirmedToSend, TransUser currentTransUser) {
        //Message structure Indicator -> '0'
        String message = "0";
        //User Id
        message += "u" +PAIRS_VALUE_SIGN+currentTransUser.getIdTransUser()+PAIRS_DIVIDER_SIGN;
        //Order Id
        message += "io" +PAIRS_VALUE_SIGN+taskConfirmedToSend.getOrder().getIdOrder()+PAIRS_DIVIDER_SIGN;
        //Task Id
        message += "it" +PAIRS_VALUE_SIGN+taskConfirmedToSend.getIdTask()+PAIRS_DIVIDER_SIGN;
        //Confirmation notes
        if(taskConfirmedToSend.getConfirmationNotes() != null && taskConfirmedToSend.getConfirmationNotes().length() > 0 )
            message += "n" +PAIRS_VALUE_SIGN+taskConfirmedToSend.getConfirmationNotes()+PAIRS_DIVIDER_SIGN;
        //Time of the confirmation
        TaskEvent confirmnEvent = taskConfirmedToSend.getLastTaskEventOfType("LbGeoStatTaskConfirmation");
        message += "t" +PAIRS_VALUE_SIGN+confirmnEvent.getUserEventTime().getTime() / 1000+PAIRS_DIVIDER_SIGN;
        //Time of the Ok button press
        message += "ut" +PAIRS_VALUE_SIGN+confirmnEvent.getUserButtonPressTime().getTime() / 1000+PAIRS_DIVIDER_SIGN;
        //remove last sign '|' if it is
        if(message.lastIndexOf(PAIRS_DIVIDER_SIGN) == message.length()-1) message = message.substring(0,message.length()-1);
        return message;
    }

    @Override
    public String convertEventTaskToSMS(TaskEvent taskEventToSMS) {
        //Message structure Indicator -> '1'
        String message = "1";
        //Task Id
        message += "it" +PAIRS_VALUE_SIGN+taskEventToSMS.getTask().getIdTask()+PAIRS_DIVIDER_SIGN;

        message += "t" +PAIRS_VALUE_SIGN+TaskEventTypes.newInstance().getTaskEventTypeByLabel(taskEventToSMS.getEventType()).id+PAIRS_DIVIDER_SIGN;

        if(taskEventToSMS.getTask().getStatus()!= null) {
            message += "s" +PAIRS_VALUE_SIGN+taskEventToSMS.getTask().getStatus()+PAIRS_DIVIDER_SIGN;
        }
        message += "p" +PAIRS_VALUE_SIGN+taskEventToSMS.getUserButtonPressTime().getTime()/1000+PAIRS_DIVIDER_SIGN;
        if (taskEventToSMS.getLatitude() != 0) {
            message += "la" +PAIRS_VALUE_SIGN+taskEventToSMS.getLatitude()+PAIRS_DIVIDER_SIGN;
        }
        if (taskEventToSMS.getLongitude() != 0) {
            message += "lo" +PAIRS_VALUE_SIGN+taskEventToSMS.getLongitude()+PAIRS_DIVIDER_SIGN;
        }

        message += "io" +PAIRS_VALUE_SIGN+taskEventToSMS.getTask().getOrder().getIdOrder()+PAIRS_DIVIDER_SIGN;
        message += "itu" +PAIRS_VALUE_SIGN+taskEventToSMS.getTransUser().getIdTransUser()+PAIRS_DIVIDER_SIGN;
        message += "iof" +PAIRS_VALUE_SIGN+taskEventToSMS.getTransUser().getOffice().getIdOffice()+PAIRS_DIVIDER_SIGN;

        if (taskEventToSMS.getCallRequest() > 0 ) {
            message += "c" +PAIRS_VALUE_SIGN+taskEventToSMS.getCallRequest()+PAIRS_DIVIDER_SIGN;
        }
        if (taskEventToSMS.getDelay() > 0 ) {
            message += "d" +PAIRS_VALUE_SIGN+taskEventToSMS.getDelay()+PAIRS_DIVIDER_SIGN;
        }
        if (taskEventToSMS.getTask().getIdConfirmationTask() > 0 ) {
            message += "ct" +PAIRS_VALUE_SIGN+taskEventToSMS.getTask().getIdConfirmationTask()+PAIRS_DIVIDER_SIGN;
        }
        //remove last sign '|' if it is
        if(message.lastIndexOf(PAIRS_DIVIDER_SIGN) == message.length()-1) message = message.substring(0,message.length()-1);

        return message;
    }

    @Override
    public String convertToLocationMsg(String message, UserProfileDataParser parser) {
        String result = null;
        if(message != null){
            TransLogger.getLogger().e("Sms: start converting");
            String[] splitted = message.split("\\" + PAIRS_DIVIDER_SIGN);
            if(splitted.length== 0){
                return null;
            }else{

                for(String splittedItem : splitted) {
                    String[] pairsArr = splittedItem.split(PAIRS_VALUE_SIGN);
                    if (pairsArr.length < 2) {
                        continue;
                    }
                    String pairKey = pairsArr[0];
                    String pairValue = pairsArr[1];

                    if (pairValue.length() == 0) return null;

                    TransLogger.getLogger().e("Sms: reading key - " + pairKey + " Value is - " + pairValue);
                    switch (pairKey) {
                        case PARAM_O_UN:
                            result = pairValue;
                            break;
                        case PARAM_ID_USER: {
                            // request addressed to another user
                            if(!String.valueOf(parser.getProfileData().getIdUser()).equals(pairValue)){
                                return null;
                            }
                        }break;

                    }

                }
            }
        }
        return result;
    }

    @Override
    public String convertLocationToSms(Location location) {
        StringBuilder result = new StringBuilder("2");
        result.append(PARAM_I_U).append(PAIRS_VALUE_SIGN).append(location.getIdUser()).append(PAIRS_DIVIDER_SIGN);
        result.append(PARAM_LO).append(PAIRS_VALUE_SIGN).append(location.getLongitude()).append(PAIRS_DIVIDER_SIGN);
        result.append(PARAM_LA).append(PAIRS_VALUE_SIGN).append(location.getLatitude()).append(PAIRS_DIVIDER_SIGN);
        result.append(PARAM_V).append(PAIRS_VALUE_SIGN).append(location.getIdVehicle());
        return result.toString();
    }



}
