package il.co.calrivia.utils

import org.apache.commons.lang3.StringUtils

object CollectionUtils {

    private const val SPLIT_PARAMS = "?"
    private const val SPLIT_PARAMS_2 = ""
    private const val SPLIT_PARAMS_3 = ""
    private const val SPLIT_PARAMS_4 = "_"
    private const val SPLIT_PARAM = "&"

    /**
     * @param csv sub title data as csv
     * @return csv to list
     */
    fun csv2list(csv: String): List<String> {
        val subTitles: MutableList<String> = ArrayList()
        for (subTitle in StringUtils.split(csv, ",")) {
            LoggingHelper.d("subTitle:$subTitle")
            subTitles.add(subTitle)
        }
        return subTitles
    }

    /**
     * @param csv string data as CSV
     * @param splitParam the param to split by.
     * @return CSV to string list
     */
    private fun string2list(csv: String, splitParam: String): MutableList<String> {
        return StringUtils.split(csv, splitParam).toMutableList()
    }

    /**
     * @param url The request deep link for server.
     * @return a hash map contains the given url params and values.
     */
    fun url2ParamsList(url: String?): HashMap<String, String> {
        val params: HashMap<String, String> = LinkedHashMap()
        if (url == null) return params
        // SPLIT_PARAMS_2 and SPLIT_PARAMS_3 are empty, and contains("") is always true, so every
        // non-null url enters this branch.
        if (url.contains(SPLIT_PARAMS) || url
                .contains(SPLIT_PARAMS_2) || url.contains(SPLIT_PARAMS_3)
        ) {
            // Strips HTML-escaped ampersands, so "a=1&amp;b=2" becomes "a=1&b=2".
            val replaceString = url.replace("amp;", "")

            // With no "?", the empty separator is chosen; indexOf("") is 0, so the whole string is
            // taken as the path.
            val indexOfSplit = if (replaceString.contains(SPLIT_PARAMS)) SPLIT_PARAMS else
                if (replaceString.contains(SPLIT_PARAMS_2)) SPLIT_PARAMS_2 else SPLIT_PARAMS_3
            val paramsRequest = replaceString.substring(
                replaceString.indexOf(indexOfSplit) +
                    indexOfSplit.length, replaceString.length
            )

            // Replacing an empty string inserts "" between every character and leaves the text
            // unchanged.
            val requestIndexParam = paramsRequest.replace(indexOfSplit, "")
            var list: MutableList<String> = mutableListOf()
            if (replaceString.contains(SPLIT_PARAMS)) {
                list = string2list(requestIndexParam, SPLIT_PARAM)
            } else {
                // StringUtils.split treats each character as a separator, so both '\' and '/'
                // split. Example: "home/42" gives page=home, id=42.
                val structure = StringUtils.split(requestIndexParam, "\\/")
                if (structure.size > 1) {
                    list.add("page=" + structure[0])
                    list.add("id=" + structure[1])
                }
            }

            // Items without "=" or with an empty side are dropped; a repeated key keeps the last
            // value.
            for (item in list) {
                val key_value = StringUtils.split(item, "=")

                if (key_value.size > 1) {
                    params[key_value[0]] = key_value[1]
                }
            }
        }
        return params
    }

    /**
     * @param deepLinkParams The request deep link for server by appsFlyer.
     * @return a hash map contains the given url params and values.
     */
    fun url2ParamsListAppsFlyer(deepLinkParams: String?): HashMap<String, String> {
        val params: HashMap<String, String> = LinkedHashMap()
        var list: MutableList<String> = mutableListOf()

        // The slash-split path runs only for null or empty input, so split returns null or an
        // empty array and no entries are added.
        if (deepLinkParams == null ||
            deepLinkParams.isEmpty()
        ) {
            val structure =
                StringUtils.split(deepLinkParams, "\\/")
            if (structure != null && structure.size > 1) {
                list.add("page." + structure[0])
                list.add("id." + structure[1])
            }
        } else {
            // Non-empty input is split on "_", then each item on ".", e.g. "page.home_id.42" gives
            // page=home, id=42.
            list = string2list(deepLinkParams, SPLIT_PARAMS_4)
        }


        for (item in list) {
            val key_value = StringUtils.split(item, ".")

            if (key_value.size > 1) {
                params[key_value[0]] = key_value[1]
            }
        }
        return params
    }

    @JvmStatic
    fun stringToHashmap(
        string: String,
    ): HashMap<String, String> {
        val params = HashMap<String, String>()
        for (item in string2list(string, SPLIT_PARAM)) {
            val key_value = StringUtils.split(item, "=")
            // Items without "=" or with an empty side are dropped; an item like "a=b=c" keeps
            // only "b".
            if (key_value.size > 1) {
                params[key_value[0]] = key_value[1]
            }
        }
        return params
    }

    /**
     * @param list sub title data as list
     * @return csv to list
     */
    fun list2csv(list: List<String>): String {
        val sb = StringBuilder()
        for (subTitle in list) {
            if (subTitle.isEmpty()) continue
            sb.append(subTitle)
            // indexOf finds the first match, so with duplicates or a skipped empty last item the
            // trailing comma placement can differ, e.g. ["a",""] gives "a,".
            if (list.indexOf(subTitle) < list.size - 1) {
                sb.append(",")
            }
        }
        return sb.toString()
    }


    @JvmOverloads
    fun list2csvWithSpace(list: List<String>, separate: String = " "): String {
        val sb = StringBuilder()
        for (i in list.indices) {
            if (list[i].isEmpty()) continue
            sb.append(list[i])
            // A skipped empty last item still leaves a trailing separator, e.g. ["a",""] gives "a,
            // ".
            if (i < list.size - 1) {
                sb.append(",$separate")
            }
        }
        return sb.toString()
    }
}
