/*
 * Client calls for a canteen service, each building a parameter map, issuing a GET through Api and
 * mapping the XML reply onto Data objects. The lookups list actual meals, fetch menu rows for one
 * of those meals, and find a customer by card or pid together with spending limits. Three
 * operations post changes: credit and payment return the xx string the server reports, and
 * lockCards returns a count. All of these changes are sent as GET requests with every value in the
 * query string. List calls return an empty list when the reply root has no children.
 */
package library.api;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import library.TngUtilities;

import plugin.FoodStatistic;

public final class ApiFood {

    public static List<DataMeal> loadMealsActual(Api api, String canteen) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("canteen", canteen);
        XmlNode xmlroot = api.getXmlNodeMethodGet("tangram/food/meals.actual", parameters);
        List<DataMeal> items = new ArrayList<>();
        if (xmlroot.noneChildren()){
            return items;
        }
        XmlNode xmlitems = xmlroot.getChildAloneOrException("meals");
        for (XmlNode xmlitem : xmlitems.getChildren()){
            // Only meal children are mapped; any other element under meals is ignored.
            if ("meal".equals(xmlitem.getName())) {
                items.add(loadMealItem(xmlitem));
            }
        }
        return items;
    }

    /**
     * Code, date, the three booleans and the four integer fields are required, while name and
     * notice may be absent. Carriage returns are stripped from the notice after it is read.
     */
    private static DataMeal loadMealItem(XmlNode xml) throws Exception {
        DataMeal item = new DataMeal();
        item.code = xml.getStrNotNull("code");
        item.name = xml.getStrCanNull("name");
        item.notice = xml.getStrCanNull("notice");
        item.date = xml.getDateOnlyNotNull("date");
        item.actual = xml.getBooleanNotNull("actual");
        item.closed = xml.getBooleanNotNull("closed");
        item.finished = xml.getBooleanNotNull("finished");
        item.minutesStart = xml.getIntNotNull("minutesStart");
        item.minutesEnd = xml.getIntNotNull("minutesEnd");
        item.minutesClose = xml.getIntNotNull("minutesClose");
        item.dayClose = xml.getIntNotNull("dayClose");
        item.notice = TngUtilities.deleteCharAll(item.notice, '\r');
        return item;
    }

    /**
     * The meal must carry code and date, normally as returned by loadMealsActual. Its date is sent
     * with formatDateTime, unlike the date-only format used by the customer and transaction calls.
     */
    public static List<DataMenuRow> loadMenuRows(Api api, String canteen, DataMeal meal) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("canteen", canteen);
        parameters.put("meal", meal.code);
        parameters.put("date", Values.formatDateTime(meal.date));
        XmlNode xmlroot = api.getXmlNodeMethodGet("tangram/food/menu", parameters);
        List<DataMenuRow> items = new ArrayList<>();
        if (xmlroot.noneChildren()){
            return items;
        }
        XmlNode xmlitems = xmlroot.getChildAloneOrException("menu");
        for (XmlNode xmlitem: xmlitems.getChildren()){
            if ("row".equals(xmlitem.getName())){
                items.add(loadMenuRowItem(xmlitem));
            }
        }
        return items;
    }

    /**
     * pxCode, pxRequired, number and remains are required. The prices are numbers that may be
     * absent, and the descriptive texts may be null.
     */
    private static DataMenuRow loadMenuRowItem(XmlNode xml) throws Exception {
        DataMenuRow item = new DataMenuRow();
        item.pxCode = xml.getStrNotNull("pxCode");
        item.pxName = xml.getStrCanNull("pxName");
        item.pxRequired = xml.getBooleanNotNull("pxRequired");
        item.number = xml.getIntNotNull("number");
        item.code = xml.getStrCanNull("code");
        item.name = xml.getStrCanNull("name");
        item.description = xml.getStrCanNull("description");
        item.allergens = xml.getStrCanNull("allergens");
        item.priceFull = xml.getNumberCanNull("priceFull");
        item.priceSubvenced = xml.getNumberCanNull("priceSubvenced");
        item.remains = xml.getIntNotNull("remains");
        return item;
    }

    /**
     * Uses the same endpoint as loadCustomerByPid with card as the key instead of pid.
     * dateForLimits is left out of the query when null, and the reply must hold the customer
     * element that getChildAloneOrException requires.
     */
    public static DataCustomer loadCustomerByCard(Api api, String card, Date dateForLimits) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("card", card);
        if (dateForLimits != null){ parameters.put("dateForLimits", Values.formatDateOnly(dateForLimits)); }
        XmlNode xmlroot = api.getXmlNodeMethodGet("tangram/food/customer.sale", parameters);
        XmlNode xmlcard = xmlroot.getChildAloneOrException("customer");
        return ApiFood.loadCustomerSaleItem(xmlcard);
    }

    /**
     * Same request and parsing as loadCustomerByCard, keyed by pid.
     */
    public static DataCustomer loadCustomerByPid(Api api, String pid, Date dateForLimits) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("pid", pid);
        if (dateForLimits != null){ parameters.put("dateForLimits", Values.formatDateOnly(dateForLimits)); }
        XmlNode xmlroot = api.getXmlNodeMethodGet("tangram/food/customer.sale", parameters);
        XmlNode xmlcard = xmlroot.getChildAloneOrException("customer");
        return ApiFood.loadCustomerSaleItem(xmlcard);
    }

    /**
     * A non-empty invalid text selects the short form, in which only invalid, card and pid are
     * read. pid may be null there, and limits stays unset, so callers should test invalid before
     * using the other fields.
     */
    private static DataCustomer loadCustomerSaleItem(XmlNode xml) throws Exception {
        DataCustomer item = new DataCustomer();
        item.invalid = xml.getStrCanNull("invalid");
        item.card = xml.getStrCanNull("card");
        if (!TngUtilities.isEmpty(item.invalid)){
            //VZOR
            //<conn:customer>
                //<conn:invalid>karta nenajdena, nepatrí žiadnemu zamestnancovi</conn:invalid>
                //<conn:card>...</conn:card>
                //<conn:pid>...</conn:pid>
            //</conn:customer>
            item.pid = xml.getStrCanNull("pid");
        } else {
            //VZOR
            //<conn:customer>
                //<conn:pid>...</conn:pid>
                //<conn:name>...</conn:name>
                //<conn:department uid="DK001">DK001</conn:department>
                //<conn:departmentName>Dept DK001</conn:departmentName>
                //<conn:publicMsg>Upozornenie pre všetkych zamestnancov!</conn:publicMsg>
                //<conn:accountType>A</conn:accountType>
                //<conn:validFrom>16.01.2019</conn:validFrom>
                //<conn:validTo>01.01.2021</conn:validTo>
                //<conn:censkupFull>2.15</conn:censkupFull>
                //<conn:censkupSubvence>1.00</conn:censkupSubvence>
                //<conn:censkupSale>1.15</conn:censkupSale>
                //<conn:limitAmountDay>2.00</conn:limitAmountDay>
                //<conn:limitAmountMonth>40.00</conn:limitAmountMonth>
                //<conn:limitCountSubvenceDay>1</conn:limitCountSubvenceDay>
                //<conn:limitCountSubvenceMonth>10</conn:limitCountSubvenceMonth>
                //<conn:card>...</conn:card>
                //<conn:limits>
                    //<conn:lastTransactionMonth>2019-07-05T05:27:00.000Z</conn:lastTransactionMonth>
                    //<conn:amountMonth>1.10</conn:amountMonth>
                    //<conn:limitAmountDay>1.00</conn:limitAmountDay>
                    //<conn:limitAmountMonth>1.00</conn:limitAmountMonth>
                    //<conn:limitA>1</conn:limitA>
                    //<conn:limitB>1</conn:limitB>
                    //<conn:limitC>0</conn:limitC>
                    //<conn:limitD>0</conn:limitD>
                    //<conn:limitE>0</conn:limitE>
                    //<conn:limitF>0</conn:limitF>
                //</conn:limits>
            //</conn:customer>
            item.pid = xml.getStrNotNull("pid");
            // In the full form pid and accountType are required and the rest of the descriptive
            // fields may be absent. The censkup values are kept as raw strings while the limit
            // amounts are parsed as numbers.
            item.name = xml.getStrCanNull("name");
            item.department = xml.getStrCanNull("department");
            item.departmentName = xml.getStrCanNull("departmentName");
            item.publicMsg = xml.getStrCanNull("publicMsg");
            item.accountType = xml.getStrNotNull("accountType");
            item.validFrom = xml.getDateOnlyCanNull("validFrom");
            item.validTo = xml.getDateOnlyCanNull("validTo");
            item.censkupFull = xml.getStrCanNull("censkupFull");
            item.censkupSubvence = xml.getStrCanNull("censkupSubvence");
            item.censkupSale = xml.getStrCanNull("censkupSale");
            item.limitAmountDay = xml.getNumberNotNull("limitAmountDay");
            item.limitAmountMonth = xml.getNumberNotNull("limitAmountMonth");
            item.limitCountSubvenceDay = xml.getIntNotNull("limitCountSubvenceDay");
            item.limitCountSubvenceMonth = xml.getIntNotNull("limitCountSubvenceMonth");
            // The nested limits element is required in the full form. Its own limitAmountDay and
            // limitAmountMonth are stored in DataLimits, separately from the customer-level values
            // read just above.
            XmlNode xmllimits = xml.getChildAloneOrException("limits");
            item.limits = ApiFood.loadLimitsItem(xmllimits);
        }
        return item;
    }

    /**
     * The amounts and last transaction time may be absent. The six counters limitA to limitF are
     * required integers.
     */
    private static DataLimits loadLimitsItem(XmlNode xml) throws Exception {
        DataLimits item = new DataLimits();
        item.lastTransactionMonth = xml.getDateTimeCanNull("lastTransactionMonth");
        item.amountMonth = xml.getNumberCanNull("amountMonth");
        item.limitAmountDay = xml.getNumberCanNull("limitAmountDay");
        item.limitAmountMonth = xml.getNumberCanNull("limitAmountMonth");
        item.limitA = xml.getIntNotNull("limitA");
        item.limitB = xml.getIntNotNull("limitB");
        item.limitC = xml.getIntNotNull("limitC");
        item.limitD = xml.getIntNotNull("limitD");
        item.limitE = xml.getIntNotNull("limitE");
        item.limitF = xml.getIntNotNull("limitF");
        return item;
    }

    /**
     * Every argument goes into the query. The date is sent date-only and the minutes pass through
     * minutyToStr as a separate time value. amount is sent through BigDecimal.toString, and the xx
     * from the resultXx element is returned.
     */
    public static String credit(Api api, String device, String docid, Date date, int minutes, String pid, String card, String department, BigDecimal amount) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("device", device);
        parameters.put("docid", docid);
        parameters.put("date", Values.formatDateOnly(date));
        parameters.put("time", TngUtilities.minutyToStr(minutes));
        parameters.put("pid", pid);
        parameters.put("card", card);
        parameters.put("department", department);
        parameters.put("amount", amount.toString());
        XmlNode xmlroot = api.getXmlNodeMethodGet("tangram/food/credit", parameters);
        XmlNode xmlcredit = xmlroot.getChildAloneOrException("resultXx");
        return xmlcredit.getStrNotNull("xx");
    }

    /**
     * Same parameters as credit, plus values from statistic: the full and subsidised amounts, and
     * the six subsidy counts sent as sa to sf in letter order A to F. statistic and its two
     * amounts must be non-null or the call fails before any request is made.
     */
    public static String payment(Api api, String device, String docid, Date date, int minutes, String pid, String card, String department, BigDecimal amount, FoodStatistic statistic) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("device", device);
        parameters.put("docid", docid);
        parameters.put("date", Values.formatDateOnly(date));
        parameters.put("time", TngUtilities.minutyToStr(minutes));
        parameters.put("pid", pid);
        parameters.put("card", card);
        parameters.put("department", department);
        parameters.put("amount", amount.toString());
        parameters.put("amountFull", statistic.amountFull.toString());
        parameters.put("amountSubvence", statistic.amountSubvence.toString());
        parameters.put("sa", Integer.toString(statistic.countSubvenceA));
        parameters.put("sb", Integer.toString(statistic.countSubvenceB));
        parameters.put("sc", Integer.toString(statistic.countSubvenceC));
        parameters.put("sd", Integer.toString(statistic.countSubvenceD));
        parameters.put("se", Integer.toString(statistic.countSubvenceE));
        parameters.put("sf", Integer.toString(statistic.countSubvenceF));
        XmlNode xmlroot = api.getXmlNodeMethodGet("tangram/food/payment", parameters);
        XmlNode xmlcredit = xmlroot.getChildAloneOrException("resultXx");
        return xmlcredit.getStrNotNull("xx");
    }

    /**
     * Returns the count element from the resultCount reply.
     */
    public static int lockCards(Api api, String pid, String notice) throws Exception {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("pid", pid);
        parameters.put("notice", notice);
        XmlNode xmlroot = api.getXmlNodeMethodGet("tangram/food/cards.lock", parameters);
        XmlNode xmlresult = xmlroot.getChildAloneOrException("resultCount");
        return xmlresult.getIntNotNull("count");
    }

}
