/*
 * Gives lists.ListUtils the name ArgumentLists, with no behaviour of its own.
 */
package util

typealias ArgumentLists = lists.ListUtils
