/*
 * Holds the value of a dynamic field, whose sub-elements and their values arrive together in the
 * JSON. The constructor turns each entry's element definitions into child elements parented to the
 * dynamic element. It then inflates each child's value from the entry's value map, keyed by the
 * child's key. resolveChildValue and updateChildValue read and replace those values. toJSON
 * rebuilds a one-entry list from the stored JSON's elements and metadata plus the current values.
 */
package com.belvofen.fulcrum.model.field.dynamic

import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.FormValueContainer
import com.belvofen.fulcrum.model.MultipleValueItem
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.ElementFactory
import com.belvofen.fulcrum.model.field.checkbox.CheckboxValue
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkValue
import com.belvofen.fulcrum.model.field.textual.yesno.YesNoValue
import com.belvofen.fulcrum.util.JSONUtils

class DynamicValue(private var dynamicElement: DynamicElement, var json: List<*>? = null) : FormValue {

	private val ELEMENTS = "elements"
	private val VALUES = "values"
	private val METADATA = "metadata"

	var metadata = HashMap<String, Any?>()
	var values = HashMap<String, FormValue>()
	var dynamicElements = ArrayList<Element>()

	init {
		val json = this.json
		if(json != null) {
			if(json.isNotEmpty()) {

				for (i in json.indices) {
					val map = JSONUtils.getHashMap(json, i)
					val elements: ArrayList<Any?> = JSONUtils.getArrayList(map, ELEMENTS)
					val values = JSONUtils.getHashMap(map, VALUES) ?: emptyMap<String, Any>()
					// Each entry overwrites metadata, so with several entries the last one's
					// metadata is kept, while elements accumulate across entries.
					this.metadata = JSONUtils.getHashMap(map, METADATA)
					for (elm in elements) {
						val child = ElementFactory.getInstance(dynamicElement, elm as HashMap<String, Any>) ?: continue
						if (child != null) {
							dynamicElements.add(child)
						}

						// A child with no inflatable value is still listed in dynamicElements, so
						// it counts toward length and isEmpty.
						val value = FormValueContainer.inflateFormValue(child, values[child.key]) ?: continue
						this.values[child.key] = value
					}
				}
			}
		}
	}


	override fun length(): Int {
		return dynamicElements.size
	}

	override fun getMultipleValues(): ArrayList<MultipleValueItem> {
		return arrayListOf()
	}

	override fun getSearchableValue(): String? {
		return ""
	}

	override fun getDisplayValue(): String? {
		return ""
	}

	override fun contains(testValue: String?): Boolean {
		return false
	}

	override fun isEqualForConditions(testValue: String?): Boolean {
		return false
	}

	override fun isGreaterThan(testValue: String?): Boolean {
		return false
	}

	override fun isLessThan(testValue: String?): Boolean {
		return false
	}

	override fun startsWith(testValue: String?): Boolean {
		return false
	}

	override fun getColumnValue(): Any? {
		return null
	}

	override fun getElement(): Element {
		return dynamicElement
	}

	override fun isEmpty(): Boolean {
		return dynamicElements.isEmpty()
	}

	override fun toJSON(): Any? {
		val json = this.json

		// Element definitions come from the stored JSON, not from dynamicElements.
		if(this.isEmpty() || json == null || json.isEmpty()) return null

		val map = HashMap<String, Any>()
		for (i in json.indices) {
			val maps = JSONUtils.getHashMap(json, i)
			// Each pass overwrites the same keys, so the last entry's elements and metadata end up
			// in the output.
			map[ELEMENTS] = JSONUtils.getArrayList<Any?>(maps, ELEMENTS)
			map[METADATA] = JSONUtils.getHashMap(maps, METADATA)
		}

		val valueMap = HashMap<String, Any>()

		for(entry in values) {
			val value = entry.value
			// Only checkbox, yes/no and record link values are written; any other value type is
			// left out of valueMap.
			when(value) {
				is CheckboxValue -> valueMap[entry.key] = value.getValue()
				is YesNoValue -> valueMap[entry.key] = value.displayValue
				is RecordLinkValue -> valueMap[entry.key] = value.toJSON()
			}

		}

		map[VALUES] = valueMap

		val list = ArrayList<Any?>()
		list.add(map)

		return list
	}

	fun resolveChildValue(element: Element) : FormValue? {
		return values[element.key]
	}

	fun updateChildValue(newValue: FormValue, element: Element) {
		// Dropping empty values keeps them out of toJSON's value map.
		if(newValue.isEmpty) {
			values.remove(element.key)
		} else {
			values[element.key] = newValue
		}
	}
}
