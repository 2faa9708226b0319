/*
 * Declares a controller class with no fields or methods.
 */
package com.quasavel.quasavel.controller;

public class UsuarioController {

}
